/*
 * Draws a radiation panel in the top-left of the screen and plays geiger clicks, both driven by
 * values the player carries as data attachments. render reads the accumulated dose, the effective
 * rate and the ambient rate. It tints the screen green above 100 mSv of dose, then draws a framed
 * gauge with a rate readout, a logarithmic dose bar with tick marks, a protection row and the
 * total dose. onClientTick turns the ambient rate into a random number of clicks each tick, louder
 * when a geiger counter is held. Neither runs for creative or spectator players.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.item.DosimeterItem;
import com.example.goingnuclear.item.GeigerCounterItem;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.radiation.RadiationHandler;
import com.example.goingnuclear.radiation.RadiationPhysics;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Top-left radiation overlay and geiger click sounds. */
public final class RadiationHud {

    private static final ResourceLocation ICON =
            ResourceLocation.fromNamespaceAndPath("goingnuclear", "textures/gui/radiation_hud.png");

    private RadiationHud() {}

    /** Logarithmic position of a dose on the gauge: 0 at 0 mSv, 0.5 at ~100 mSv, 1 at 6000 mSv. */
    private static float gaugePos(float doseMsv) {
        // Dividing by log10(6001) maps 6000 mSv to exactly 1, and the +1 keeps 0 mSv at 0. For
        // example, 100 mSv gives log10(101)/log10(6001) ≈ 2.004/3.778 ≈ 0.53, and 1000 mSv gives
        // about 0.79.
        return Mth.clamp((float) (Math.log10(1.0 + doseMsv) / Math.log10(6001.0)), 0f, 1f);
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer plr = mc.player;
        if (plr == null || mc.options.hideGui || plr.isCreative() || plr.isSpectator()) return;

        float dose = plr.getData(RadiationAttachments.DOSE_MSV.get());
        float effective = plr.getData(RadiationAttachments.EFFECTIVE_USV.get());
        float ambient = plr.getData(RadiationAttachments.AMBIENT_USV.get());
        // The panel stays hidden while both dose and ambient rate are under 0.05; a high effective
        // rate alone does not show it.
        if (dose < 0.05f && ambient < 0.05f) return;

        int w = g.guiWidth();
        float protection = RadiationHandler.protection(plr);
        // Danger makes the icon blink and turns the total-dose text red.
        boolean danger = dose >= 1000f || effective > 500f;
        // Flips every 300 ms of wall-clock time, so the icon frame alternates at that interval.
        boolean blink = Util.getMillis() / 300L % 2L == 0L;

        // Green screen tint once the accumulated dose passes 100 mSv.
        if (dose > 100f) {
            // Alpha grows with each decade of dose: 100 mSv gives 10 and 1000 mSv gives 80,
            // capping at 100 near 1930 mSv. The bottom of the gradient uses a third of that alpha.
            int alpha = (int) Mth.clamp((float) (Math.log10(dose / 100f) * 70 + 10), 0f, 100f);
            g.fillGradient(0, 0, w, g.guiHeight(), (alpha << 24) | 0x2BFF55, (alpha / 3 << 24) | 0x2BFF55);
        }

        // ---- the gauge panel
        int x = 8, y = 8, pw = 118, ph = 40;
        g.fill(x - 1, y - 1, x + pw + 1, y + ph + 1, 0xFF3B2A18);
        g.fill(x, y, x + pw, y + ph, 0xFFD7AA5E);
        g.fill(x + 1, y + 1, x + pw - 1, y + ph - 1, 0xEE141A16);

        // geiger icon
        g.blit(ICON, x + 4, y + 8, danger && blink ? 24f : 0f, 0f, 24, 24, 64, 64);

        Font font = mc.font;
        String rate = GeigerCounterItem.format(effective);
        g.drawString(font, Component.translatable("hud.goingnuclear.dose_rate"), x + 32, y + 4, 0xFFE8D6B0, false);
        int rateColor = effective > 100 ? 0xFFFF6B4A : (effective > 5 ? 0xFFFFC74A : 0xFF6BFF8F);
        g.drawString(font, rate, x + pw - 4 - font.width(rate), y + 4, rateColor, false);

        // ---- logarithmic dose bar (green -> amber -> red)
        int bx = x + 32, by = y + 17, bw = pw - 38;
        g.fill(bx, by, bx + bw, by + 7, 0xFF0A0F0B);
        // The bar's inner width is bw - 2 = 78 pixels, so a dose of 100 mSv fills round(78 × 0.53)
        // = 41 of them.
        int fill = Math.round((bw - 2) * gaugePos(dose));
        for (int i = 0; i < fill; i++) {
            float t = i / (float) (bw - 2);
            // Pixels left of the 100 mSv point blend green to amber and those right of it blend
            // amber to red, so each pixel's colour depends on its position, not on the current
            // dose.
            int c = t < gaugePos(100f)
                    ? lerp(0xFF3FD06A, 0xFFE8D03A, t / gaugePos(100f))
                    : lerp(0xFFE8D03A, 0xFFFF3A2A, (t - gaugePos(100f)) / (1f - gaugePos(100f)));
            g.fill(bx + 1 + i, by + 1, bx + 2 + i, by + 6, c);
        }
        g.fill(bx + 1, by + 1, bx + 1 + fill, by + 2, 0x44FFFFFF);
        // threshold ticks at 100 / 1000 / 4000 mSv
        for (float mark : new float[] {100f, 1000f, 4000f}) {
            int mx = bx + 1 + Math.round((bw - 2) * gaugePos(mark));
            g.fill(mx, by, mx + 1, by + 7, 0x99FFFFFF);
        }

        // ---- protection shield row
        if (protection > 0f) {
            // Rounds protection × 4 with a minimum of one shield: 0.6 gives 2, and 0.1 still gives
            // 1.
            int shields = Math.max(1, Math.round(protection * 4));
            String shield = "■".repeat(shields);
            g.drawString(font, shield, x + 32, y + 28, 0xFFFFC74A, false);
        }

        // total dose, small, right-aligned in the panel
        String total = Component.translatable("hud.goingnuclear.total_dose").getString() + " "
                + DosimeterItem.format(dose);
        g.drawString(font, total, x + pw - 4 - font.width(total), y + 28, danger ? 0xFFFF6B4A : 0xFFE8D6B0, false);
    }

    /**
     * Blends each RGB channel of the two colours by t clamped to 0..1, and always returns an
     * opaque colour, dropping the inputs' alpha.
     */
    private static int lerp(int a, int b, float t) {
        t = Mth.clamp(t, 0f, 1f);
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return 0xFF000000 | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8)
                | (int) (ab + (bb - ab) * t);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post ev) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.isPaused()) return;
        if (player.isCreative() || player.isSpectator()) return;
        float rate = player.getData(RadiationAttachments.AMBIENT_USV.get());
        if (rate < 0.05f) return;
        boolean held = player.getMainHandItem().is(ModItems.GEIGER_COUNTER.get())
                || player.getOffhandItem().is(ModItems.GEIGER_COUNTER.get());
        double cps = RadiationPhysics.geigerClicksPerSecond(rate);
        double perTick = cps / 20.0;
        // Plays the whole clicks per tick plus one more with probability equal to the fraction, so
        // the average matches cps / 20. For example, 30 cps gives 1.5: one click and a 50% chance
        // of a second.
        int n = (int) perTick + (player.getRandom().nextDouble() < perTick - Math.floor(perTick) ? 1 : 0);
        float vol = held ? 0.9f : 0.2f;
        // Pitch rises with the click rate by up to +0.4 at 400 cps, and each click then adds up to
        // 0.4 at random.
        float pitch = 1.6f + Math.min(0.4f, (float) cps / 1000f);
        // Plays at most four sounds per tick; above that the volume is raised by 1.2 instead of
        // playing more.
        for (int i = 0; i < Math.min(n, 4); i++) {
            player.playSound(SoundEvents.COMPARATOR_CLICK, vol * (n > 4 ? 1.2f : 1f),
                    pitch + player.getRandom().nextFloat() * 0.4f);
        }
    }
}
