package com.example.goingnuclear.client;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/** Full-screen blinding flash sent by FlashPayload: held white at its peak, then fading through a warm afterglow. */
public final class FlashOverlay {

    private static long start;   // Util.getMillis() when the flash began
    private static long length;  // duration in ms (ticks * 50)
    private static float peak;

    private FlashOverlay() {}

    /**
     * A flash of ticks lasts ticks * 50 ms. A tick count of 0 or less still lasts 50 ms.
     */
    public static void trigger(int ticks, float strength) {
        // A flash weaker than what is still showing is swallowed by it; otherwise it starts anew.
        if (strength < level(Util.getMillis())) return;
        start = Util.getMillis();
        length = Math.max(1, ticks) * 50L;
        peak = Mth.clamp(strength, 0f, 1f);
    }

    /** Flash level 0..1 at wall-clock time ms: the peak for the first fifth, then a quadratic fade. */
    private static float level(long ms) {
        // Before any flash, length is 0 and the level reads 0. For a 40-tick flash (2000 ms), the
        // peak holds for 400 ms.
        float t = length <= 0 ? 1f : (ms - start) / (float) length;
        if (t < 0f || t >= 1f) return 0f;
        if (t < 0.2f) return peak;
        float f = 1f - (t - 0.2f) / 0.8f;
        return peak * f * f;
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        float a = level(Util.getMillis());
        if (a <= 0f) return;
        // White while strong; the colour slides to a warm yellow as it fades.
        int blue = (int) Mth.clamp(120 + 135 * a / Math.max(0.01f, peak), 0f, 255f);
        // a / peak is 1 while the flash is held, which gives blue 255 and so white. As it fades,
        // blue drops toward 120 while red and green stay full.
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), ((int) (a * 255) << 24) | 0xFFFF00 | blue);
    }
}
