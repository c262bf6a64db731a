/*
 * Runs a control desk on the server. Each tick it resolves the reactor the desk controls, copies
 * that reactor's snapshot and ticks the link channels. Every 20th tick it records a history
 * sample, sounds the alarm and logs state changes as events. Every 5th tick it sends a payload to
 * players whose open desk menu points at this position. Button presses from the menu come in
 * through handleAction, which resolves the reactor again and calls into it. Saved data holds only
 * the frequency inventory, plus a layout version so that older saves get shifted into place.
 */
package com.example.goingnuclear.desk;

import com.example.goingnuclear.net.DeskStatePayload;
import com.example.goingnuclear.reactor.LinkChannels;
import com.example.goingnuclear.reactor.Radiation;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.reactor.ReactorPortBlockEntity;
import com.example.goingnuclear.reactor.ReactorSnapshot;
import com.example.goingnuclear.reactor.ReactorState;
import com.example.goingnuclear.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/** Server-side brain of a control desk: samples the linked reactor once a second, keeps a short history, raises the alarm, and packs state for viewers. */
public class ControlDeskBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Search radius, in blocks, passed to Radiation.nearest when a physics desk looks for a
     * reactor.
     */
    private static final double REACTOR_RANGE = 32.0;
    /** Slots 0-1 select the reactor port; slots 2 and up form five link pairs, each relinked when either side changes. */
    public final ItemStackHandler frequency = new ItemStackHandler(ControlDeskMenu.FREQ_SLOTS) {
        // Each slot holds at most one item, which matches the menu writing one-count copies.
        @Override public int getSlotLimit(int slot) { return 1; }
        @Override protected void onContentsChanged(int slot) {
            setChanged();
            // A link slot maps to its pair index: slots 2-3 give 0, 4-5 give 1, and 10-11 give 4.
            // Changing slot 0 or 1 clears the cached position, so the next reactor() call resolves
            // the reactor again from the new frequency items.
            if (slot >= 2) links.relink((slot - 2) / 2); else linkedPos = null;
        }
    };

    /** 60 per-second samples of rolling history. */
    private final float[] histTemp = new float[DeskLayout.HISTORY];
    private final float[] histPower = new float[DeskLayout.HISTORY];
    private final float[] histPressure = new float[DeskLayout.HISTORY];
    /**
     * histHead is the next write index into all three rings; histCount counts filled samples and
     * stops at HISTORY.
     */
    private int histHead, histCount;

    /**
     * snapshot is refreshed every tick. previous is the snapshot seen at the last event check, and
     * it is reset to NONE whenever the resolved reactor changes.
     */
    private ReactorSnapshot snapshot = ReactorSnapshot.NONE;
    private ReactorSnapshot previous = ReactorSnapshot.NONE;
    private final ArrayList<DeskEvent> events = new ArrayList<>();
    /**
     * Counts ticks since this object was created; it drives the 20-tick and 5-tick cadences and
     * the alarm pitch.
     */
    private int timer;
    /** Link pairs stored from slot 2 onward. */
    private final LinkChannels links = new LinkChannels(this, frequency, 2);
    private @Nullable BlockPos linkedPos;

    /**
     * Codes passed to handleAction; any other value is ignored.
     */
    public static final int ACTION_START = 0, ACTION_STOP = 1, ACTION_SCRAM = 2, ACTION_RODS = 3, ACTION_PUMP = 4, ACTION_VALVE = 5;

    public ControlDeskBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONTROL_DESK.get(), pos, state);
    }

    /**
     * Both removal paths drop this desk's link registrations before the base class runs.
     */
    @Override public void setRemoved() { links.unregisterAll(); super.setRemoved(); }
    @Override public void onChunkUnloaded() { links.unregisterAll(); super.onChunkUnloaded(); }

    public static void serverTick(Level lvl, BlockPos pos, BlockState st, ControlDeskBlockEntity be) { be.tick(); }

    /**
     * A physics desk first reuses linkedPos when that block is loaded and still holds a live
     * controller; otherwise it asks Radiation.nearest. A non-physics desk always resolves through
     * ReactorPortBlockEntity.linked with the items in slots 0 and 1.
     */
    private @Nullable ReactorControllerBlockEntity reactor() {
        if (level == null) return null;
        boolean phys = getBlockState().getBlock() instanceof ControlDeskBlock b && b.isPhysics();
        if (phys && linkedPos != null && level.isLoaded(linkedPos)
                && level.getBlockEntity(linkedPos) instanceof ReactorControllerBlockEntity r && !r.isRemoved()) return r;
        ReactorControllerBlockEntity r = phys ? Radiation.nearest(level, worldPosition, REACTOR_RANGE)
                : ReactorPortBlockEntity.linked(level, worldPosition, frequency.getStackInSlot(0), frequency.getStackInSlot(1));
        BlockPos np = r == null ? null : r.getBlockPos();
        // Any change of position, including to or from null, updates the cache and resets
        // previous, so the next event check compares against NONE.
        if (!Objects.equals(np, linkedPos)) { linkedPos = np; previous = ReactorSnapshot.NONE; }
        return r;
    }

    private void tick() {
        timer++;
        ReactorControllerBlockEntity rx = reactor();
        snapshot = rx == null ? ReactorSnapshot.NONE : rx.snapshot();
        // Channels are ticked only on a server level, with the reactor resolved this tick, which
        // may be null.
        if (level instanceof ServerLevel sl) links.tick(sl, rx, false, timer);
        // At 20 ticks per second this runs once per second. logEvents runs last because it is the
        // only place that advances previous.
        if (timer % 20 == 0) {
            pushHistory();
            alarm();
            logEvents();
        }
        // Every 5 ticks, so viewers get four updates per second.
        if (timer % 5 == 0) sendToViewers();
    }

    private void logEvents() {
        ReactorSnapshot s = snapshot, p = previous;
        // Event timestamps are whole seconds of game time.
        int now = (int) (level.getGameTime() / 20);
        if (s.linked() && !p.linked()) event(now, "event.goingnuclear.linked", "");
        if (!s.linked() && p.linked()) event(now, "event.goingnuclear.lost", "");
        // A state change is reported only while linked, so losing the link logs as lost and not as
        // a state change.
        if (s.linked() && s.state() != p.state()) event(now, "event.goingnuclear.state", s.state().langKey());
        if (s.scram() && !p.scram()) event(now, "event.goingnuclear.scram", "");
        if (s.venting() && !p.venting()) event(now, "event.goingnuclear.valve_open", "");
        if (!s.venting() && p.venting()) event(now, "event.goingnuclear.valve_closed", "");
        // Each check fires only on a crossing edge: for example, hydrogen at 58 and then 62 logs
        // once, and staying above 60 logs nothing further.
        if (p.containment() >= 0 && s.containment() < 0 && s.linked()) event(now, "event.goingnuclear.containment_lost", "");
        if (s.hydrogen() > 60 && p.hydrogen() <= 60) event(now, "event.goingnuclear.hydrogen", "");
        if (s.kEff() > 1 && p.kEff() <= 1 && s.linked()) event(now, "event.goingnuclear.supercritical", "");
        if (s.fuel() < 200 && p.fuel() >= 200 && s.linked()) event(now, "event.goingnuclear.fuel_low", "");
        // Advancing previous here means each edge is logged once, at the one-second check where it
        // first appears.
        previous = s;
    }

    private void event(int seconds, String key, String arg) {
        // Drops the oldest entries first, so at most 12 events are kept.
        events.add(new DeskEvent(seconds, key, arg));
        while (events.size() > 12) events.remove(0);
    }

    private void pushHistory() {
        // Writes at histHead before advancing it; after 60 samples the head wraps to 0 and
        // overwrites the oldest entry.
        histTemp[histHead] = snapshot.temperature();
        histPower[histHead] = snapshot.power();
        histPressure[histHead] = snapshot.pressure();
        histHead = (histHead + 1) % DeskLayout.HISTORY;
        histCount = Math.min(DeskLayout.HISTORY, histCount + 1);
    }

    /** Desk alarm: beeps with alternating pitch while the linked reactor is critical or scrammed. */
    private void alarm() {
        ReactorState st = snapshot.state();
        // Silent when unlinked; otherwise it sounds when severity is 2 or the reactor is scrammed.
        if (!snapshot.linked() || (st.severity() != 2 && !snapshot.scram())) return;
        // timer is a multiple of 20 here, so timer / 20 counts seconds: timer 40 gives pitch 1.5
        // and timer 60 gives 1.0.
        float pitch = (timer / 20) % 2 == 0 ? 1.5F : 1.0F;
        level.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_BIT.value(), SoundSource.BLOCKS, 1.6F, pitch);
    }

    private void sendToViewers() {
        // With no players in the level there can be no viewers, so the history is not unrolled.
        if (level == null || level.players().isEmpty()) return;
        // Unrolled once per call and shared by every packet sent below.
        float[] t = ordered(histTemp), p = ordered(histPower), pr = ordered(histPressure);
        for (Player plr : level.players()) {
            // Only a server player whose open menu is a desk menu for this exact position gets the
            // payload. The events go as an immutable copy of at most the last 16.
            if (plr instanceof ServerPlayer sp && sp.containerMenu instanceof ControlDeskMenu menu && menu.pos.equals(worldPosition))
                sp.connection.send(new ClientboundCustomPayloadPacket(
                        new DeskStatePayload(worldPosition, snapshot, t, p, pr,
                                List.copyOf(events.subList(Math.max(0, events.size() - 16), events.size())))));
        }
    }

    /**
     * Unrolls a ring into oldest-first order. With HISTORY 60, histCount 3 and histHead 3: start
     * is 0 and missing is 57, so out[0..56] repeat ring[0] and out[57..59] are ring[0..2]. With no
     * samples, every entry is 20.
     */
    private float[] ordered(float[] ring) {
        float[] out = new float[DeskLayout.HISTORY];
        // Adding HISTORY before the modulo keeps start non-negative while histHead is smaller than
        // histCount after a wrap.
        int start = (histHead - histCount + DeskLayout.HISTORY) % DeskLayout.HISTORY;
        float first = histCount > 0 ? ring[start] : 20f;
        int missing = DeskLayout.HISTORY - histCount;
        for (int i = 0; i < DeskLayout.HISTORY; i++)
            out[i] = i < missing ? first : ring[(start + i - missing) % DeskLayout.HISTORY]; // pad left: a fresh desk starts flat, not as a cliff
        return out;
    }

    /** Applies a desk button action to the linked reactor. */
    public void handleAction(int action, int val) {
        // The reactor is resolved fresh, so the action is dropped when none is found. val is used
        // only by ACTION_RODS.
        ReactorControllerBlockEntity rx = reactor();
        if (rx == null) return;
        switch (action) {
            case ACTION_START -> rx.powerOn();
            case ACTION_STOP -> rx.powerOff();
            case ACTION_SCRAM -> rx.remoteScram();
            case ACTION_RODS -> rx.setInsertion(val);
            case ACTION_PUMP -> rx.togglePump();
            case ACTION_VALVE -> rx.toggleManualValve();
            default -> {}
        }
    }

    public ReactorSnapshot snapshot() { return snapshot; }

    @Override public Component getDisplayName() { return Component.translatable("block.goingnuclear.control_desk"); }
    @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player plr) {
        // The physics flag decides whether the menu builds any slots at all.
        return new ControlDeskMenu(id, inv, worldPosition, frequency, getBlockState().getBlock() instanceof ControlDeskBlock b && b.isPhysics());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider regs) {
        super.saveAdditional(tag, regs);
        tag.put("Frequency", frequency.serializeNBT(regs));
        tag.putInt("FreqLayout", 2); // slot-layout version: older layouts get shifted on load
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider regs) {
        super.loadAdditional(tag, regs);
        if (tag.contains("Frequency")) {
            // Reads into a temporary handler sized by the saved data, then copies it slot by slot,
            // dropping any slot past this desk's slot count.
            ItemStackHandler old = new ItemStackHandler();
            old.deserializeNBT(regs, tag.getCompound("Frequency"));
            int shift = tag.getInt("FreqLayout") >= 2 ? 0 : 2; // older layouts lacked the two leading frequency slots
            // setStackInSlot fires onContentsChanged, so each loaded link slot relinks its pair
            // and each frequency slot clears linkedPos. For example, with shift 2 an older save's
            // slot 0 lands in slot 2.
            for (int i = 0; i < old.getSlots() && i + shift < frequency.getSlots(); i++) frequency.setStackInSlot(i + shift, old.getStackInSlot(i));
        }
    }

    /**
     * Returns an empty tag, so the chunk update carries none of the saved frequency data.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider regs) { return new CompoundTag(); }
}
