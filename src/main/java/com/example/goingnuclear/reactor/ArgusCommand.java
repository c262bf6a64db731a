/*
 * Registers the /argus command tree, with one static handler per subcommand that reads or changes
 * the agent settings of the nearest reactor controller and answers with translatable messages.
 * Each reactor-bound handler first calls reactor, which sends the failure message itself, so the
 * handler only returns 0 when no controller is found and 1 otherwise. The live subcommand only
 * toggles the player's entry in the shared LIVE map. onServerTick then redraws an actionbar line
 * for every player in that map. Learning subcommands reach through the agent to its ArgusBrain and
 * call setChanged so the controller is saved again.
 */
package com.example.goingnuclear.reactor;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * {@code /argus} — the switchboard for the reactor's in-game agent
 * ({@link SafetyAgent}).
 *
 * Every subcommand resolves the nearest reactor within 32 blocks and sends a
 * failure message when there is none.
 */
public final class ArgusCommand {
    /**
     * Search radius in blocks, shared by every command lookup and by the live ticker, so both
     * always pick the same reactor for a given spot.
     */
    private static final double RANGE = 32;

    private ArgusCommand() {}

    /**
     * A bare /argus runs status. The mode numbers are auto=0, on=1, off=2, which matches status
     * reporting argusMode()==0 as auto. Brigadier rejects sensitivity values outside 0.5 to 2.0
     * before the handler runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("argus")
                .executes(c -> status(c))
                .then(Commands.literal("status").executes(ArgusCommand::status))
                .then(Commands.literal("why").executes(ArgusCommand::why))
                .then(Commands.literal("live").executes(ArgusCommand::live))
                .then(Commands.literal("on").executes(c -> mode(c, 1)))
                .then(Commands.literal("off").executes(c -> mode(c, 2)))
                .then(Commands.literal("auto").executes(c -> mode(c, 0)))
                .then(Commands.literal("quiet").executes(ArgusCommand::quiet))
                .then(Commands.literal("sensitivity")
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.5, 2.0))
                                .executes(c -> sensitivity(c, DoubleArgumentType.getDouble(c, "value")))))
                .then(Commands.literal("reset").executes(ArgusCommand::reset))
                .then(Commands.literal("learn")
                        .then(Commands.literal("live").executes(c -> learn(c, true)))
                        .then(Commands.literal("stop").executes(c -> learn(c, false)))
                        .then(Commands.literal("status").executes(ArgusCommand::learnStatus))
                        .then(Commands.literal("reset").executes(ArgusCommand::learnReset))));
    }

    /**
     * The source position is rounded to the block containing it before the nearest-controller
     * search. Sending no_reactor here keeps every caller down to a single null check.
     */
    private static ReactorControllerBlockEntity reactor(CommandContext<CommandSourceStack> c) {
        CommandSourceStack src = c.getSource();
        ReactorControllerBlockEntity r = Radiation.nearest(src.getLevel(),
                BlockPos.containing(src.getPosition()), RANGE);
        if (r == null) src.sendFailure(Component.translatable("argus.goingnuclear.no_reactor"));
        return r;
    }

    /**
     * Prefixes each key with argus.goingnuclear., so t("calm") resolves argus.goingnuclear.calm.
     * The args may themselves be components, which lets status nest t(...) calls.
     */
    private static MutableComponent t(String key, Object... args) {
        return Component.translatable("argus.goingnuclear." + key, args);
    }

    /**
     * Mood bands: worry below 0.4 is calm, below 0.7 is watching, anything higher is worried. For
     * example, a worry of 0.55 prints as watching at 55. The mood line appears only while the
     * agent is on, but the outlook line always prints.
     */
    private static int status(CommandContext<CommandSourceStack> c) {
        ReactorControllerBlockEntity r = reactor(c);
        if (r == null) return 0;
        SafetyAgent a = r.argus();
        float[] o = a.outlook();
        double w = a.worry();
        CommandSourceStack src = c.getSource();
        src.sendSuccess(() -> t("title").withStyle(ChatFormatting.GOLD), false);
        src.sendSuccess(() -> t("state",
                        t(r.argusOn() ? "on" : "off"),
                        t(r.argusMode() == 0 ? "mode_auto" : "mode_manual"))
                .withStyle(r.argusOn() ? ChatFormatting.GREEN : ChatFormatting.GRAY), false);
        if (r.argusOn()) {
            src.sendSuccess(() -> t("mood",
                    t(w < 0.4 ? "calm" : w < 0.7 ? "watching" : "worried"),
                    Math.round(w * 100)), false);
        }
        src.sendSuccess(() -> Component.translatable("reactor.goingnuclear.ai.outlook",
                Math.round(o[0] * 100), Math.round(o[1] * 100), Math.round(o[2] * 100))
                .withStyle(ChatFormatting.GRAY), false);
        // The brain label gives learning priority over trained (custom weights), and factory is
        // used only when neither is set.
        src.sendSuccess(() -> t("settings",
                        String.format(Locale.ROOT, "%.2f", a.sensitivity()),
                        t(r.argusQuiet() ? "yes" : "no"),
                        t(a.brain().learning() ? "learning" : a.brain().custom() ? "trained" : "factory")),
                false);
        // argusLast holds "action:reason". A split limit of 2 keeps any further colons inside the
        // reason, and a missing reason falls back to "trend". The age divides game ticks by 20, so
        // 600 ticks ago prints as 30 seconds.
        if (!r.argusLast().isEmpty() && r.getLevel() != null) {
            String[] p = r.argusLast().split(":", 2);
            long ago = (r.getLevel().getGameTime() - r.argusLastTime()) / 20;
            src.sendSuccess(() -> t("last",
                    Component.translatable("argus.goingnuclear.act." + p[0]),
                    Component.translatable("reactor.goingnuclear.ai.why."
                            + (p.length > 1 ? p[1] : "trend")), ago), false);
        }
        return 1;
    }

    private static int why(CommandContext<CommandSourceStack> c) {
        ReactorControllerBlockEntity r = reactor(c);
        if (r == null) return 0;
        SafetyAgent a = r.argus();
        float[] o = a.outlook();
        // Head index 0 is named short and 1 is long. Any other index is named dry, matching the
        // order of the outlook percentages.
        int k = a.explainedHead();
        String head = k == 0 ? "head_short" : k == 1 ? "head_long" : "head_dry";
        CommandSourceStack src = c.getSource();
        src.sendSuccess(() -> t("why_title", t(head),
                Math.round(o[k] * 100)).withStyle(ChatFormatting.GOLD), false);
        for (SafetyAgent.Reason e : a.explain()) {
            // Positive and zero contributions are red with a "+" sign, negative ones are aqua. For
            // example, 12.4 prints as "+12" and -3.6 rounds to "-4".
            src.sendSuccess(() -> Component.literal("  "
                    + (e.points() >= 0 ? "+" : "") + Math.round(e.points()) + "  ")
                    .withStyle(e.points() >= 0 ? ChatFormatting.RED : ChatFormatting.AQUA)
                    .append(t("in." + e.input()).withStyle(ChatFormatting.WHITE)), false);
        }
        src.sendSuccess(() -> t("why_note").withStyle(ChatFormatting.DARK_GRAY), false);
        return 1;
    }

    /** Player UUIDs watching the live readout. In-memory only; players who are
     *  no longer online get dropped on the next tick. */
    private static final Map<UUID, Boolean> LIVE = new ConcurrentHashMap<>();

    private static int live(CommandContext<CommandSourceStack> c) {
        ServerPlayer p = c.getSource().getPlayer();
        if (p == null) return 0;
        // remove returns null only when the player was not watching, so one command both turns the
        // readout on and turns it off. A source with no player, such as the console, gets 0 and no
        // message.
        boolean on = LIVE.remove(p.getUUID()) == null;
        if (on) LIVE.put(p.getUUID(), true);
        c.getSource().sendSuccess(() -> t(on ? "live_on" : "live_off"), false);
        return 1;
    }

    private static int mode(CommandContext<CommandSourceStack> c, int m) {
        ReactorControllerBlockEntity r = reactor(c);
        if (r == null) return 0;
        r.setArgusMode(m);
        // The true flag broadcasts the change to other operators. Settings changes are broadcast
        // this way, while readouts like status are not.
        c.getSource().sendSuccess(() -> t(m == 1 ? "set_on" : m == 2 ? "set_off" : "set_auto"), true);
        return 1;
    }

    private static int quiet(CommandContext<CommandSourceStack> c) {
        ReactorControllerBlockEntity r = reactor(c);
        if (r == null) return 0;
        r.setArgusQuiet(!r.argusQuiet());
        // The message reads the flag after it has been flipped, so it reports the new state.
        c.getSource().sendSuccess(() -> t(r.argusQuiet() ? "quiet_on" : "quiet_off"), false);
        return 1;
    }

    private static int sensitivity(CommandContext<CommandSourceStack> c, double v) {
        ReactorControllerBlockEntity r = reactor(c);
        if (r == null) return 0;
        r.setArgusSensitivity(v);
        c.getSource().sendSuccess(() -> t("sensitivity_set",
                String.format(Locale.ROOT, "%.2f", v)), true);
        return 1;
    }

    /**
     * Restores only the controller settings: auto mode, quiet off and sensitivity 1.0. The brain's
     * weights are left alone, and only learn reset clears them.
     */
    private static int reset(CommandContext<CommandSourceStack> c) {
        ReactorControllerBlockEntity r = reactor(c);
        if (r == null) return 0;
        r.setArgusMode(0);
        r.setArgusQuiet(false);
        r.setArgusSensitivity(1.0);
        c.getSource().sendSuccess(() -> t("reset_done"), true);
        return 1;
    }

    private static int learn(CommandContext<CommandSourceStack> c, boolean on) {
        ReactorControllerBlockEntity r = reactor(c);
        if (r == null) return 0;
        // Turning learning off also makes the brain drop its pending samples that have no label
        // yet. setChanged matters because the brain writes its save tag only while it is learning
        // or holding custom weights.
        r.argus().brain().setLearning(on);
        r.setChanged();
        c.getSource().sendSuccess(() -> t(on ? "learn_on" : "learn_off"), true);
        return 1;
    }

    private static int learnStatus(CommandContext<CommandSourceStack> c) {
        ReactorControllerBlockEntity r = reactor(c);
        if (r == null) return 0;
        ArgusBrain b = r.argus().brain();
        List<String> s = b.stats();
        CommandSourceStack src = c.getSource();
        src.sendSuccess(() -> t("learn_title",
                t(b.learning() ? "learning" : b.custom() ? "trained" : "factory"))
                .withStyle(ChatFormatting.GOLD), false);
        // stats order is seen, learned, overs, drys, scrams, skipped, then the error percentages
        // at index 6 and drift at index 7. Here index 5 (skipped) is paired with seen and learned.
        src.sendSuccess(() -> t("learn_counts", s.get(0), s.get(1), s.get(5)), false);
        src.sendSuccess(() -> t("learn_events", s.get(2), s.get(3), s.get(4)), false);
        src.sendSuccess(() -> t("learn_error", s.get(6), s.get(7)), false);
        return 1;
    }

    private static int learnReset(CommandContext<CommandSourceStack> c) {
        ReactorControllerBlockEntity r = reactor(c);
        if (r == null) return 0;
        // Brings back the SafetyNet weights and clears the history and counters, but keeps the
        // learning flag. A brain that was learning therefore starts training again right away from
        // factory weights.
        r.argus().brain().reset();
        r.setChanged();
        c.getSource().sendSuccess(() -> t("learn_reset"), true);
        return 1;
    }

    /** Live-readout ticker — one actionbar line per watching player, no chat spam. */
    public static void onServerTick(ServerTickEvent.Post ev) {
        // Runs every tenth server tick, which is half a second at 20 ticks per second, and does
        // nothing at all while no one is watching.
        if (LIVE.isEmpty() || ev.getServer().getTickCount() % 10 != 0) return;
        // The ConcurrentHashMap key iterator tolerates removing entries during the loop, so
        // dropping offline players here cannot throw.
        for (UUID id : LIVE.keySet()) {
            ServerPlayer p = ev.getServer().getPlayerList().getPlayer(id);
            if (p == null) { LIVE.remove(id); continue; }
            ServerLevel lvl = p.serverLevel();
            // The lookup uses the player's current position, so walking from one reactor to
            // another switches which one the bar shows.
            ReactorControllerBlockEntity r = Radiation.nearest(lvl, p.blockPosition(), RANGE);
            if (r == null) {
                p.displayClientMessage(t("no_reactor").withStyle(ChatFormatting.GRAY), true);
                continue;
            }
            float[] o = r.argus().outlook();
            double w = r.argus().worry();
            // Grey while the agent is off; otherwise green, gold or red by the same worry bands
            // status uses.
            ChatFormatting col = !r.argusOn() ? ChatFormatting.GRAY
                    : w < 0.4 ? ChatFormatting.GREEN
                    : w < 0.7 ? ChatFormatting.GOLD : ChatFormatting.RED;
            // The true flag sends the line to the actionbar, replacing the previous one. The
            // trailing argument is an empty component unless the brain is learning.
            p.displayClientMessage(t("live_bar",
                    r.argusOn() ? t(w < 0.4 ? "calm" : w < 0.7 ? "watching" : "worried") : t("off"),
                    Math.round(w * 100),
                    Math.round(o[0] * 100), Math.round(o[1] * 100), Math.round(o[2] * 100),
                    r.argus().brain().learning() ? t("learning_short") : Component.empty())
                    .withStyle(col), true);
        }
    }
}
