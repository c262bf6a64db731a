/*
 * Draws a reactor control desk from the menu's ReactorSnapshot on every frame and turns button
 * presses and rod-slider releases into DeskActionPayload packets sent to the server. Each frame,
 * render copies snapshot flags into the widgets' active and lit state and eases the smoothed dial
 * and bar values toward the new readings. The inherited render then calls renderBg, which picks
 * what to draw from the page index: the overview, the link page, or a diagnostic page built from
 * the snapshot's ext float array. When no assembled reactor is linked, a scrim is laid over the
 * display area. Tabs change only the page field, and render mirrors that field into menu.linkPage.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.desk.ControlDeskBlockEntity;
import com.example.goingnuclear.desk.ControlDeskMenu;
import com.example.goingnuclear.desk.DeskEvent;
import com.example.goingnuclear.net.DeskActionPayload;
import com.example.goingnuclear.reactor.ReactorSnapshot;
import com.example.goingnuclear.reactor.ReactorState;
import com.example.goingnuclear.sim.engine.PlantConfig;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The control desk: dials, bars, trend chart, annunciator log and diagnostic pages for a linked reactor, plus the
 * start/stop/SCRAM/pump/valve buttons and the rod slider.
 */
public class ControlDeskScreen extends AbstractContainerScreen<ControlDeskMenu> {
    /**
     * Shared sprite sheet that holds the hull art, the dial faces, lamps, button states and the
     * slider parts.
     */
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("goingnuclear",
            "textures/gui/control_desk.png");
    /**
     * Width and height of the sheet passed to every TEX blit, so u and v are plain pixel offsets
     * into a 512×512 image.
     */
    private static final int SHEET = 512;
    /**
     * Drawn once in renderBg as a whole 20×20 texture.
     */
    private static final ResourceLocation EMBLEM = ResourceLocation.fromNamespaceAndPath("goingnuclear",
            "textures/gui/emblem.png");

    /**
     * Every colour here is ARGB with alpha 0xFF, so it draws opaque. Translucent overlays
     * elsewhere use their own literals.
     */
    private static final int INK        = 0xFF3B2A18;  // dark panel text
    private static final int INK_SOFT   = 0xFFB8B8B8;  // secondary grey
    private static final int LIGHT      = 0xFFE8E8E8;  // labels on dark hull
    private static final int LCD_BG     = 0xFF14201A;  // LCD surface
    private static final int LCD_GREEN  = 0xFF6BFF8F;
    private static final int LCD_AMBER  = 0xFFFFC74A;
    private static final int LCD_RED    = 0xFFFF5A4A;
    // trend traces
    private static final int GRID       = 0xFF22382B;
    private static final int C_TEMP     = 0xFFFF6B4A; // temperature — warm
    private static final int C_POWER    = 0xFFFFD34A; // power — amber
    private static final int C_PRESSURE = 0xFF58D7FF; // pressure — blue
    // physics pages
    private static final int PHYS_HEAD    = 0xFF9CC8A8; // headings and row labels
    private static final int PHYS_FORMULA = 0xFFE8D6B0; // formula text
    private static final int PHYS_DIM     = 0xFF5A7A64; // axis hints

    /**
     * Side of the square dial face cut from the sheet. The needle pivot at +28 is its centre.
     */
    private static final int DIAL_WINDOW = 56;

    /**
     * Kept as fields so render can reset active and lit on them every frame from the snapshot.
     */
    private DeskButton startButton;
    private DeskButton stopButton;
    private DeskButton scramButton;
    private DeskButton pumpButton;
    private DeskButton valveButton;
    private RodSlider slider;

    /**
     * Position in this array is the page number used across the class: 0 and 7 are routed in
     * renderBg, and 1–6 in drawPage's switch. Each entry is also the suffix of the tab's
     * translation key.
     */
    private static final String[] TAB_KEYS = {"overview", "plant", "core", "chain", "kinetics", "thermo", "trend",
            "link"};

    /** Pages that get a tab; kinetics and thermo have none. */
    private static final int[] CONTROL_TABS = {0, 1, 2, 3, 6, 7};

    /**
     * Indexed by page number, so the slots for pages without a tab (4 and 5) stay null. render
     * skips null entries.
     */
    private final TabButton[] tabButtons = new TabButton[TAB_KEYS.length];

    /**
     * In this class only debugPage can select 4 or 5, because tabs are built only for the indices
     * in CONTROL_TABS.
     */
    private int page; // index into TAB_KEYS; 0 = overview

    // smoothed values for dials / bars
    private float dTemp = 20f, dPressure, dK, dFlux, dXenon, dFuel, dCoolant, dWaste, dContainment;

    /**
     * The fixed 352×246 size is what the container screen uses to centre the GUI and derive
     * leftPos and topPos.
     */
    public ControlDeskScreen(ControlDeskMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 352;
        this.imageHeight = 246;
    }

    @Override
    protected void init() {
        // Every widget position is relative to leftPos and topPos, so widgets are rebuilt on each
        // init (for example after a resize). Each DeskButton's u sets its texture column and
        // stride its state offset. Start uses columns 0, 42 and 84, and stop uses 132, 174 and
        // 216.
        super.init();
        startButton = addRenderableWidget(new DeskButton(leftPos + 253, topPos + 66, 40, 16, 0, 250, 42,
                Component.translatable("gui.goingnuclear.desk.start"), () -> send(ControlDeskBlockEntity.ACTION_START, 0)));
        stopButton = addRenderableWidget(new DeskButton(leftPos + 300, topPos + 66, 40, 16, 132, 250, 42,
                Component.translatable("gui.goingnuclear.desk.stop"), () -> send(ControlDeskBlockEntity.ACTION_STOP, 0)));
        scramButton = addRenderableWidget(new DeskButton(leftPos + 253, topPos + 86, 94, 18, 0, 270, 96,
                Component.translatable("gui.goingnuclear.desk.scram"), () -> send(ControlDeskBlockEntity.ACTION_SCRAM, 0)));
        pumpButton = addRenderableWidget(new DeskButton(leftPos + 253, topPos + 108, 45, 14, 0, 292, 47,
                Component.translatable("gui.goingnuclear.desk.pump"), () -> send(ControlDeskBlockEntity.ACTION_PUMP, 0)));
        valveButton = addRenderableWidget(new DeskButton(leftPos + 302, topPos + 108, 45, 14, 150, 292, 47,
                Component.translatable("gui.goingnuclear.desk.valve"), () -> send(ControlDeskBlockEntity.ACTION_VALVE, 0)));

        // tabs along the top
        int tx = leftPos + 8;
        // Tabs are packed left to right. A label 40 px wide renders at 30 px, which gives a 38 px
        // tab, and the next tab starts 40 px further on.
        for (int i : CONTROL_TABS) {
            Component label = Component.translatable("gui.goingnuclear.desk.tab." + TAB_KEYS[i]);
            int w = Math.round(font.width(label) * 0.75f) + 8;
            tabButtons[i] = addRenderableWidget(new TabButton(tx, topPos + 13, w, 11, label, i));
            tx += w + 2;
        }

        // Placed in the right-hand control column, under the rods label drawn in renderBg.
        slider = addRenderableWidget(new RodSlider(leftPos + 253, topPos + 138, 94, 10));
    }

    /** Shows a page without clicking its tab, clamped to the page range. */
    public void debugPage(int page) {
        // Out-of-range input is pinned to the ends: 9 becomes 7 and −1 becomes 0.
        this.page = Math.max(0, Math.min(TAB_KEYS.length - 1, page));
    }

    private void send(int action, int value) {
        // Buttons always pass 0 as the value. The rod slider passes its percentage.
        PacketDistributor.sendToServer(new DeskActionPayload(menu.pos, action, value));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Read on each frame, so widget state never lags the menu by more than one frame.
        ReactorSnapshot s = menu.snapshot;
        // Start, stop, SCRAM, pump, valve and the slider need both a link and an assembled
        // reactor. Tabs stay clickable either way.
        boolean on = s.linked() && s.assembled();
        startButton.active = on;
        stopButton.active = on;
        scramButton.active = on;
        pumpButton.active = on;
        pumpButton.lit = s.pump();
        // The menu is told on every frame whether the link page is open.
        menu.linkPage = page == 7;
        valveButton.lit = s.manualValve();
        for (TabButton b : tabButtons) {
            if (b != null) {
                b.active = true;
            }
        }
        valveButton.active = on;

        slider.active = on;
        // While the knob is held, the user's value wins. Otherwise the knob follows the snapshot's
        // insertion setpoint.
        if (!slider.dragging) {
            slider.value = s.insertion();
        }

        // Exponential smoothing per frame: each value closes 22 % of its gap. With dTemp at 20 and
        // a reading of 500, one frame gives 20 + 480 × 0.22 = 125.6. Because the step is per
        // frame, higher frame rates settle faster.
        float k = 0.22f;
        dTemp += (s.temperature() - dTemp) * k;
        dPressure += (s.pressure() - dPressure) * k;
        // Which fraction feeds this bar depends on the readout setting. In k_eff mode it is kFrac
        // of k_eff. Otherwise it is surFrac of the reactor period held in ext[1].
        dK += ((keff() ? kFrac(s.kEff()) : surFrac(s.ext()[1])) - dK) * k;
        dFlux += (fluxFrac(s.flux()) - dFlux) * k;
        // Xenon fills the bar at 3.0, and containment fills its bar at 6 bar.
        dXenon += (Mth.clamp(s.xenon() / 3f, 0, 1) - dXenon) * k;
        dFuel += (frac(s.fuel(), s.fuelMax()) - dFuel) * k;
        dCoolant += (frac(s.coolant(), s.coolantMax()) - dCoolant) * k;
        dWaste += (frac(s.waste(), s.wasteMax()) - dWaste) * k;
        dContainment += (Mth.clamp(s.containment() / 6f, 0, 1) - dContainment) * k;

        // Background and widgets are drawn first, so the tooltips land on top.
        super.render(g, mouseX, mouseY, partial);
        renderTooltips(g, mouseX, mouseY, s);
        renderTooltip(g, mouseX, mouseY);
    }

    private static float frac(int a, int b) {
        // A non-positive maximum gives 0 instead of dividing by zero. 750 of 1000 gives 0.75, and
        // 1200 of 1000 is clamped to 1.
        return b <= 0 ? 0 : Mth.clamp((float) a / b, 0, 1);
    }

    /** Startup rate in decades per minute from the reactor period in seconds; 0 for a near-infinite period. */
    private static float sur(float period) {
        // Positive and negative periods use the same division, so the sign carries through. Only
        // the ±0.01 s dead band returns 0. A period of 52.12 s gives 0.5 dpm, and −26.06 s gives
        // −1 dpm.
        return period > 0.01f ? 26.06f / period
                : period < -0.01f ? 26.06f / period : 0f;
    }

    /** Actual rod insertion in percent when the plant model reports it, otherwise the setpoint. */
    private static int rodNow(ReactorSnapshot s) {
        // A positive ext[17] marks plant data, and ext[18] is then the insertion fraction. 0.374
        // becomes 37 %. renderBg prints this value with an arrow to the setpoint when the two
        // differ.
        return s.ext()[17] > 0f
                ? Math.round(s.ext()[18] * 100f) : s.insertion();
    }

    /** True if the reactivity readout displays k_eff, false if startup rate. */
    private static boolean keff() {
        // Reads the config on every call, so switching the setting takes effect on the next frame.
        return Config.REACTIVITY_READOUT.get() == Config.ReactivityReadout.K_EFF;
    }

    /** k_eff bar fraction: 0.95 = empty (deep sub-critical), 1.05 = full (super-critical); 1.00 dead centre. */
    private static float kFrac(float k) {
        // 0.98 maps to 0.3 and 1.00 to 0.5. Anything outside 0.95–1.05 is pinned to an end.
        return Mth.clamp((k - 0.95f) / 0.10f, 0, 1);
    }

    /** Startup-rate bar fraction: 0 dpm or less = empty, 2 dpm = full. */
    private static float surFrac(float period) {
        // 1 dpm fills half the bar. Negative rates and the dead band give an empty bar.
        return Mth.clamp(sur(period) / 2f, 0, 1);
    }

    /** Log-flux bar fraction: 10⁻¹⁰ = empty, about 10⁰·⁹ = full. */
    private static float fluxFrac(float flux) {
        // The floor of 1e-10 keeps log10 finite for zero or negative flux, which gives an empty
        // bar. A flux of 1e-3 gives (−3 + 10) / 10.9 ≈ 0.64, and a flux of 1 gives about 0.92.
        return Mth.clamp((float) (Math.log10(Math.max(1e-10f, flux)) + 10.0) / 10.9f, 0, 1);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        ReactorSnapshot s = menu.snapshot;
        int x = leftPos, y = topPos;
        // The hull is the top-left imageWidth × imageHeight region of the sheet.
        g.blit(TEX, x, y, 0, 0, this.imageWidth, this.imageHeight, SHEET, SHEET);
        g.blit(EMBLEM, x + 222, y + 3, 0, 0, 20, 20, 20, 20);

        small(g, this.title, x + 9, y + 4, INK);
        // Heading for the two frequency slot frames drawn just below it.
        g.drawString(font, Component.translatable("gui.goingnuclear.desk.frequency"), x + 252, y + 8, 0xFF5A4326, false);

        // frames for the two frequency slots
        for (int fx : new int[] { 300, 322 }) slotFrame(g, x + fx, y + 3);

        // The link page and the overview are handled here. Every other page goes through drawPage,
        // which checks the ext data first.
        if (page == 7) {
            drawLinkPage(g, x + 6, y + 28, 238, 135);
        } else if (page == 0) {
            // dials
            drawDial(g, x + 6, y + 37, 360, 0, dTemp / 1800f, s.temperature() > 1000f);
            // Both dials share face column u 360, with the temperature face at v 0 and the
            // pressure face at v 60. Full scale is 1800 °C and 200 bar, and the needle shakes
            // above 1000 °C and 180 bar.
            drawDial(g, x + 64, y + 37, 360, 60, dPressure / 200f, s.pressure() > 180f);
            // The LCDs print the raw snapshot values, while the needles use the smoothed ones.
            // Temperature turns amber above 800 °C and red above 1000 °C.
            drawLcd(g, x + 6, y + 95, 56, 11, String.format("%.0f °C", s.temperature()),
                    s.temperature() > 1000f ? LCD_RED : s.temperature() > 800f ? LCD_AMBER : LCD_GREEN);
            // Pressure turns amber above 165 bar and red above 180 bar.
            drawLcd(g, x + 64, y + 95, 56, 11, String.format("%.0f bar", s.pressure()),
                    s.pressure() > 180f ? LCD_RED : s.pressure() > 165f ? LCD_AMBER : LCD_GREEN);
            smallFit(g, Component.translatable("reactor.goingnuclear.temperature").getString(), x + 7, y + 30, 54, LIGHT);
            smallFit(g, Component.translatable("reactor.goingnuclear.pressure").getString(), x + 65, y + 30, 54, LIGHT);

            // bars under the dials
            float sur = sur(s.ext()[1]);
            // The last argument is drawBar's center flag. Here it is set from k above 1.002 or a
            // rate above 1 dpm, so the white middle tick appears only in those states.
            drawBar(g, x + 6, y + 108, 114, 9, dK, 0xFF58D7FF, 0xFFFF4A6A,
                    Component.translatable(keff() ? "gui.goingnuclear.desk.keff" : "gui.goingnuclear.desk.sur"),
                    keff() ? String.format("k %.4f", s.kEff()) : String.format("%+.2f dpm", sur), keff() ? s.kEff() > 1.002f : sur > 1f);
            // The bar uses the log fraction of the snapshot flux, while the value text shows that
            // flux times a fixed factor in e-notation.
            drawBar(g, x + 6, y + 119, 114, 9, dFlux, 0xFFE8B83A, 0xFFFF7A2E,
                    Component.translatable("reactor.goingnuclear.flux"), String.format("%.1e", s.flux() * 2.9e13), false);
            drawBar(g, x + 6, y + 130, 114, 9, dXenon, 0xFF7FB08F, C_TEMP,
                    Component.translatable("reactor.goingnuclear.xenon"), String.format("%.0f%%", s.xenon() * 100f), false);
            drawBar(g, x + 6, y + 141, 114, 9, dFuel, 0xFF3FD06A, 0xFFB8FF6A,
                    Component.translatable("reactor.goingnuclear.fuel"), s.fuel() + " mB", false);
            drawBar(g, x + 6, y + 152, 114, 9, dCoolant, 0xFF2F6FE0, 0xFF6FC4FF,
                    Component.translatable("reactor.goingnuclear.coolant"), s.coolant() + " mB", false);

            // trend chart, top right
            drawChart(g, x + 126, y + 28, 118, 64, s);
            // waste above containment
            drawBar(g, x + 126, y + 100, 118, 9, dWaste, 0xFFE0A030, LCD_RED,
                    Component.translatable("reactor.goingnuclear.waste"), s.waste() + " mB", false);
            // A negative containment value selects the no-containment text, and the bar then
            // clamps to empty.
            String cont = s.containment() >= 0
                    ? String.format("%.1f bar", s.containment())
                    : Component.translatable("reactor.goingnuclear.no_containment").getString();
            // Containment bar: green at low pressure, grading to red as dContainment nears full at
            // 6 bar.
            drawBar(g, x + 126, y + 111, 118, 9, dContainment, LCD_GREEN, 0xFFFF3A2A,
                    Component.translatable("reactor.goingnuclear.containment"), cont, false);
            // annunciator log, bottom right
            drawLog(g, x + 126, y + 123, 118, 40);
        } else {
            // diagnostic pages
            drawPage(g, x + 6, y + 28, 238, 135, s);
        }

        // annunciator mimic
        drawStatus(g, x + 253, y + 28, 94, s);
        // rod readout, and pump/valve indicators
        g.drawString(font, slider.dragging ? slider.value + " %"
                : (rodNow(s) == s.insertion() ? s.insertion() + " %"
                          : rodNow(s) + " % → " + s.insertion() + " %"), x + 253, y + 151, LIGHT, false);
        // Caption for the rod slider. The readout under the slider shows the slider value while
        // dragging, otherwise the actual insertion, with an arrow to the setpoint when they
        // differ.
        small(g, Component.translatable("gui.goingnuclear.desk.rods"), x + 253, y + 126, LIGHT);
        // These dots use the same flags that light the pump and valve buttons.
        dot(g, x + 291, y + 111, s.pump());
        dot(g, x + 340, y + 111, s.manualValve());

        // inventory title, drawn small over the hull art
        small(g, this.playerInventoryTitle, x + 10, y + 170 + 2, 0xFF404040);

        // Drawn last in renderBg, so it covers the dials, pages and the status column (x+6 to
        // x+346). It goes away as soon as the snapshot reports a linked, assembled reactor.
        if (!s.linked() || !s.assembled()) {
            drawNoReactor(g, x + 6, y + 28, 340, 135, s); // the scrim covers the whole diagnostic surface
        }
    }

    /**
     * Left empty so the vanilla title and inventory labels are not drawn at their default
     * positions. renderBg draws both at 0.75 scale instead.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // intentionally empty: all text is drawn in renderBg
    }

    /** Clips text to a pixel width, ending it with an ellipsis when cut. */
    private String fit(String s, int maxPx) {
        // Text that fits comes back unchanged. A width too narrow even for the ellipsis gives an
        // empty string. Otherwise the text is cut to the width left after the ellipsis.
        if (font.width(s) <= maxPx) return s;
        if (maxPx <= font.width("…")) return "";
        return font.plainSubstrByWidth(s, maxPx - font.width("…")) + "…";
    }

    /** Scaled text clamped to column width — see fit(). */
    private void smallFit(GuiGraphics g, String s, int x, int y, int maxPx, int color) {
        // Width and coordinates are divided by 0.75 because the scaled pose shrinks everything. A
        // 54 px column allows 72 px of unscaled text, which renders 54 px wide.
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1);
        g.drawString(font, fit(s, (int) (maxPx / 0.75f)), (int) (x / 0.75f), (int) (y / 0.75f), color, false);
        g.pose().popPose();
    }

    /** Text at 0.75 scale. */
    private void small(GuiGraphics g, Component text, int x, int y, int color) {
        // Coordinates are divided by the scale so the text lands where the caller asked: x 9
        // becomes 12 in scaled space and renders at 9.
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1);
        g.drawString(font, text, (int) (x / 0.75f), (int) (y / 0.75f), color, false);
        g.pose().popPose();
    }

    /** Channel rows on the link page. */
    private static final String[] LINK_ROWS = {"scram", "rods_in", "rods_out", "alarm", "power"};

    /** Link page: one row per channel, each with two slot frames. */
    private void drawLinkPage(GuiGraphics g, int x, int y, int w, int h) {
        // Same bezel and dark panel as the diagnostic pages, so switching to the link page keeps
        // the frame.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF2A1D10);
        g.fill(x, y, x + w, y + h, 0xFF0B140F);
        g.drawString(font, Component.translatable("gui.goingnuclear.desk.link.title"), x + 6, y + 4, LCD_GREEN, false);
        // Frames are placed from leftPos and topPos rather than the page origin. Row r sits at
        // topPos + 44 + 22r, so row 2 is at +88, and the two frames of a row are at +170 and +192.
        int ox = leftPos, oy = topPos; // slot coordinates are absolute
        for (int r = 0; r < LINK_ROWS.length; r++) {
            int ry = oy + 44 + r * 22;
            // The first three channels (scram, rods_in, rods_out) are amber and the rest blue.
            g.drawString(font, Component.translatable("gui.goingnuclear.panel.channel." + LINK_ROWS[r]),
                    x + 8, ry + 5, r < 3 ? LCD_AMBER : 0xFF6FC4FF, false);
            slotFrame(g, ox + 170, ry);
            slotFrame(g, ox + 192, ry);
        }
    }

    /** Slot well in the vanilla 18px pitch. */
    private void slotFrame(GuiGraphics g, int x, int y) {
        // The fills overlap and must stay in this order. Each one paints over part of the one
        // before, leaving a dark border, a light lower-right edge and a shadowed top-left inside.
        g.fill(x, y, x + 18, y + 18, 0xFF7A5A2E); // border
        g.fill(x + 1, y + 1, x + 18, y + 18, 0xFFF3E2B8); // light bottom-right edge
        g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B); // recess
        g.fill(x + 1, y + 1, x + 17, y + 2, 0xFF373737); // shadow, top
        g.fill(x + 1, y + 1, x + 2, y + 17, 0xFF373737); // shadow, left
    }

    /**
     * A 5×5 indicator: black rim with a green or dim centre.
     */
    private void dot(GuiGraphics g, int x, int y, boolean on) {
        g.fill(x, y, x + 5, y + 5, 0xFF000000);
        g.fill(x + 1, y + 1, x + 4, y + 4, on ? LCD_GREEN : 0xFF40483F);
    }

    private static int lerpColor(int a, int b, float t) {
        // t is clamped, so callers may pass ratios outside 0–1.
        t = Mth.clamp(t, 0, 1);
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        // Red, green and blue are blended separately and truncated, and alpha is forced opaque.
        // Black to 0xFF0000 at t = 0.5 gives red 127.
        return 0xFF000000 | ((int) (ar + (br - ar) * t) << 16) | ((int) (ag + (bg - ag) * t) << 8) | (int) (ab + (bb - ab) * t);
    }

    /** Character LCD with a highlight line, text right-aligned. */
    private void drawLcd(GuiGraphics g, int x, int y, int w, int h, String text, int color) {
        g.fill(x, y, x + w, y + h, 0xFF0B0F0C);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, LCD_BG);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, 0x33FFFFFF);
        int tw = font.width(text);
        // Right-aligned with a 4 px margin, so numbers of different lengths keep their last digit
        // in place.
        g.drawString(font, text, x + w - tw - 4, y + 2, color, false);
    }

    /** Analog dial: the sheet carries the face; we draw the needle on top. frac in [0,1]. */
    private void drawDial(GuiGraphics g, int x, int y, int u, int v, float frac, boolean alarm) {
        // The sheet supplies the dial face, and only the needle and hub are drawn here.
        g.blit(TEX, x, y, u, v, DIAL_WINDOW, DIAL_WINDOW, SHEET, SHEET);
        frac = Mth.clamp(frac, 0, 1);
        // In alarm the needle wobbles by up to 1.2° on a sine of the clock, with a period of about
        // 250 ms.
        float shake = alarm ? (float) Math.sin(Util.getMillis() / 40.0) * 1.2f : 0f;
        // frac 0 gives −135°, 0.5 gives 0° (straight up) and 1 gives +135°.
        float angle = -135f + frac * 270f + shake; // sweep from 7-o'clock to 5-o'clock like an analog gauge
        g.pose().pushPose();
        // Translating to the face centre before rotating makes the needle's fill coordinates
        // relative to the pivot. It reaches 22 px up and 5 px below.
        g.pose().translate(x + 28, y + 28, 0);
        g.pose().mulPose(Axis.ZP.rotationDegrees(angle));
        // A 2 px dark needle with its right half repainted light gives a shaded edge.
        g.fill(-1, -22, 1, 5, 0xFF1D140C);
        g.fill(0, -22, 1, 5, alarm ? 0xFFFF4A7A : 0xFFE8D6B0);
        g.pose().popPose();
        // The hub is drawn after popPose, so it is not rotated and covers the needle root.
        g.fill(x + 25, y + 25, x + 31, y + 31, 0xFF3B2A18);     // hub
        g.fill(x + 26, y + 26, x + 30, y + 30, 0xFFD7AA5E);
        g.fill(x + 27, y + 27, x + 29, y + 29, 0xFFFFF0B0);
    }

    /** Filling bar with a traveling highlight. center=true draws a zero tick at the bar's middle. */
    private void drawBar(GuiGraphics g, int x, int y, int w, int h, float frac, int lo, int hi, Component label, String val, boolean center) {
        g.fill(x, y, x + w, y + h, 0xFF2A1D10); // bezel
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF0F1712);
        // The inner width leaves 2 px on each side for the bezel and margin. A 114 px bar has 110
        // px inner, and frac 0.5 fills 55 px.
        int inner = w - 4;
        int fill = Math.round(inner * Mth.clamp(frac, 0, 1));
        for (int i = 0; i < fill; i++) {
            // The gradient is laid over the full inner width, so a pixel's colour depends on its
            // position, not on frac. A half-full bar ends in the midpoint colour.
            int c = lerpColor(lo, hi, (float) i / Math.max(1, inner - 1));
            g.fill(x + 2 + i, y + 2, x + 3 + i, y + h - 2, c);
        }
        // glossy top line of the bar
        if (fill > 0) g.fill(x + 2, y + 2, x + 2 + fill, y + 3, 0x55FFFFFF);
        // traveling highlight, only over the filled part
        int sweep = (int) ((Util.getMillis() / 25L) % (inner + 20)) - 10;
        // The sweep runs from −10 to inner + 9 so the 6 px highlight enters and leaves past the
        // ends. Its alpha falls from 48 to 23 across the six pixels, and it is drawn only over
        // filled pixels.
        for (int i = 0; i < 6; i++) {
            int px = sweep + i;
            if (px >= 0 && px < fill) g.fill(x + 2 + px, y + 2, x + 3 + px, y + h - 2, (48 - i * 5) << 24 | 0xFFFFFF);
        }
        // graduations
        for (int i = 1; i < 10; i++) g.fill(x + 2 + inner * i / 10, y + 2, x + 3 + inner * i / 10, y + h - 2, 0x66000000);
        // Unlike the graduations, the centre tick spans the full bar height including the bezel.
        if (center) g.fill(x + 2 + inner / 2, y, x + 3 + inner / 2, y + h, 0xFFFFFFFF);

        // labels at 0.75; the label is clipped so it cannot run into the value
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1);
        // Vertical text position in scaled space, so the 0.75-scale text sits 2 px inside the
        // bar's top.
        int ty = (int) ((y + 2) / 0.75f) + 1;
        // Label room is the bar width minus margins, minus the value's width and a 4 px gap, in
        // scaled units. A long label is clipped before it reaches the value.
        int room = (int) ((w - 7) / 0.75f) - font.width(val) - 4;
        g.drawString(font, fit(label.getString(), room), (int) ((x + 4) / 0.75f), ty, 0xFFFFFFFF, true);
        // The value is right-anchored 3 px inside the bar's right edge.
        g.drawString(font, val, (int) ((x + w - 3) / 0.75f) - font.width(val), ty, 0xFFFFFFFF, true);
        g.pose().popPose();
    }

    /** Trend chart: grid, history traces for temperature, pressure and power. */
    private void drawChart(GuiGraphics g, int x, int y, int w, int h, ReactorSnapshot s) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF2A1D10); // bezel
        g.fill(x, y, x + w, y + h, 0xFF0B140F);
        // Three horizontal lines at quarters and five vertical lines at sixths.
        for (int i = 1; i < 4; i++) g.fill(x, y + h * i / 4, x + w, y + h * i / 4 + 1, GRID);
        for (int i = 1; i < 6; i++) g.fill(x + w * i / 6, y, x + w * i / 6 + 1, y + h, GRID);

        // Temperature and pressure use the dial full scales. Power is scaled to the snapshot's
        // channel count, at least 1.
        plot(g, x, y, w, h, menu.histTemp, 1800f, C_TEMP);
        plot(g, x, y, w, h, menu.histPressure, 200f, C_PRESSURE);
        plot(g, x, y, w, h, menu.histPower, Math.max(1f, s.channels()), C_POWER);

        // panel scan line
        int scan = (int) ((Util.getMillis() / 40L) % w);
        // A faint column that moves 1 px every 40 ms and wraps at the chart width.
        g.fill(x + scan, y, x + scan + 1, y + h, 0x2268FF90);

        // axis hints
        g.pose().pushPose();
        // At half scale, coordinates are doubled to land on screen positions.
        g.pose().scale(0.5f, 0.5f, 1);
        g.drawString(font, "-60s", (x + 2) * 2, (y + h - 7) * 2, 0xFF7FB08F, false);
        g.drawString(font, "0", (x + w - 5) * 2, (y + h - 7) * 2, 0xFF7FB08F, false);
        g.pose().popPose();

        // legend
        legend(g, x + 3, y + 3, C_TEMP, Component.translatable("reactor.goingnuclear.temperature"));
        legend(g, x + 3, y + 10, C_POWER, Component.translatable("reactor.goingnuclear.power"));
        legend(g, x + 3, y + 17, C_PRESSURE, Component.translatable("reactor.goingnuclear.pressure"));
    }

    /**
     * A 4 px swatch with a half-scale caption to its right.
     */
    private void legend(GuiGraphics g, int x, int y, int color, Component text) {
        g.fill(x, y, x + 4, y + 4, 0xFF000000);
        g.fill(x + 1, y + 1, x + 3, y + 3, color);
        g.pose().pushPose();
        g.pose().scale(0.5f, 0.5f, 1);
        g.drawString(font, text, (x + 6) * 2, y * 2, 0xFFB8D8C0, false);
        g.pose().popPose();
    }

    /** Draws a series into the chart, normalized to 'max'. Linear-interpolated between samples. */
    private void plot(GuiGraphics g, int x, int y, int w, int h, float[] data, float max, int color) {
        // The n samples are stretched over w pixel columns. With w 118 and n 60, column 59 maps to
        // sample 29.75 and blends data[29] × 0.25 with data[30] × 0.75.
        int n = data.length;
        // −1 means there is no previous point yet, so the first column draws a single pixel.
        int prev = -1;
        for (int px = 0; px < w; px++) {
            float t = (float) px / (w - 1) * (n - 1);
            int i = (int) t;
            float f = t - i;
            // The last column lands exactly on the last sample, which has no neighbour to blend
            // with.
            float v = i + 1 < n ? data[i] * (1 - f) + data[i + 1] * f : data[i];
            // 0 maps to the bottom row y+h−1 and max to y+1. Values outside the range are clamped
            // to the edges.
            int py = y + h - 1 - Math.round(Mth.clamp(v / max, 0, 1) * (h - 2));
            int from = prev < 0 ? py : prev;
            // Each column is a vertical run from the previous point to the current one, so steep
            // changes still draw as a connected trace.
            g.fill(x + px, Math.min(from, py), x + px + 1, Math.max(from, py) + 1, color);
            prev = py;
        }
    }

    /** Annunciator log: newest events at the bottom, coloured red, amber or green by event key. */
    private void drawLog(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF2A1D10);
        g.fill(x, y, x + w, y + h, 0xFF0B140F);
        List<DeskEvent> ev = menu.events;
        // Each line is 6 px tall. A 40 px panel holds 6 lines, and only the newest 6 events are
        // shown.
        int lines = (h - 2) / 6;
        int from = Math.max(0, ev.size() - lines);
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1);
        int row = 0;
        for (int i = from; i < ev.size(); i++, row++) {
            DeskEvent e = ev.get(i);
            // The argument is itself translated as a key before it fills the message's
            // placeholder.
            Component msg = e.arg().isEmpty() ? Component.translatable(e.key())
                    : Component.translatable(e.key(), Component.translatable(e.arg()));
            // Minutes wrap at 100 to stay two digits: 3725 s shows 62:05, and 6125 s shows 02:05.
            String time = String.format("%02d:%02d", (e.seconds() / 60) % 100, e.seconds() % 60);
            // Colour comes from substrings of the event key, and the red set is tested first. A
            // key containing both "scram" and "valve" is therefore red.
            int color = e.key().contains("scram") || e.key().contains("lost") || e.key().contains("hydrogen") ? LCD_RED
                    : e.key().contains("valve") || e.key().contains("fuel_low") || e.key().contains("super") ? LCD_AMBER
                    : LCD_GREEN;
            g.drawString(font, time, (int) ((x + 2) / 0.75f), (int) ((y + 2 + row * 6) / 0.75f), 0xFF7FB08F, false);
            g.drawString(font, msg, (int) ((x + 22) / 0.75f), (int) ((y + 2 + row * 6) / 0.75f), color, false);
        }
        g.pose().popPose();
    }

    /** Status annunciator stack: summary text + three colored lamps, blinking when alarmed. */
    private void drawStatus(GuiGraphics g, int x, int y, int w, ReactorSnapshot s) {
        ReactorState st = s.state();
        // A 700 ms cycle: 350 ms on, 350 ms off, shared by the summary text and the lamps.
        boolean blink = (Util.getMillis() / 350L) % 2 == 0;
        boolean alarm = st.severity() == 2;
        // Warning never overlaps alarm. It is raised by severity 1, a latched SCRAM, temperature
        // above 600 °C or pressure above 165 bar.
        boolean warn = !alarm && (st.severity() == 1 || s.scram() || s.temperature() > 600f || s.pressure() > 165f);
        // Green needs a linked, assembled reactor, so an offline desk lights no lamp unless a
        // warning or alarm condition holds.
        boolean fine = s.linked() && s.assembled() && !alarm && !warn;

        int color = alarm ? LCD_RED : warn ? LCD_AMBER : LCD_GREEN;
        // summary annunciator window with the translated state as its text
        g.fill(x, y, x + w, y + 14, 0xFF0B0F0C);
        g.fill(x + 1, y + 1, x + w - 1, y + 13, LCD_BG);
        Component name = (!s.linked() || !s.assembled())
                ? Component.translatable("gui.goingnuclear.desk.offline")
                : Component.translatable(st.langKey());
        // In alarm the state text is drawn only in the on phase of the blink. It is clipped to the
        // window with 8 px spare.
        if (!alarm || blink) g.drawString(font, fit(name.getString(), w - 8), x + 5, y + 3, color, false);

        // lamp row: 0 green NORMAL · 1 amber WARNING · 2 red ALARM (blinks) — plus latched SCRAM
        lamp(g, x + 4, y + 20, 0, fine);
        lamp(g, x + 20, y + 20, 1, warn && (blink || !s.scram())); // blinks while SCRAM is latched
        // The red lamp is lit only in the on phase, so it blinks whenever alarm holds.
        lamp(g, x + 36, y + 20, 2, alarm && blink);
        if (s.scram()) {
            g.pose().pushPose();
            g.pose().scale(0.75f, 0.75f, 1);
            g.drawString(font, "SCRAM", (int) ((x + 52) / 0.75f), (int) ((y + 21) / 0.75f),
                    blink ? 0xFFB42A1E : 0xFF6B1E16, false);
            g.pose().popPose();
        }
    }

    private void lamp(GuiGraphics g, int x, int y, int colorIndex, boolean on) {
        // Lamp sprites sit 24 px apart on the sheet, with the lit frame 12 px to the right. A lit
        // amber lamp reads from u = 360 + 24 + 12 = 396.
        g.blit(TEX, x, y, 360 + colorIndex * 24 + (on ? 12 : 0), 130, 10, 10, SHEET, SHEET);
        if (on) { // glow
            // A faint halo one pixel larger than the lamp. Red gets a slightly stronger alpha than
            // green and amber.
            g.fill(x - 1, y - 1, x + 11, y + 11, colorIndex == 0 ? 0x1A6BFF8F : colorIndex == 1 ? 0x1AFFC74A : 0x26FF5A4A);
        }
    }

    /** One readout row: label at 0.75 clipped to its column, value right-anchored on the same scale. */
    private void row(GuiGraphics g, int x, int y, int w, String label, String val, int color) {
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1);
        // Label room is the column width in scaled units, minus the value width and a 4 px gap.
        // Passing an empty value gives the label the whole column.
        g.drawString(font, fit(label, (int) (w / 0.75f) - font.width(val) - 4), (int) (x / 0.75f), (int) (y / 0.75f), PHYS_HEAD, false);
        g.drawString(font, val, (int) ((x + w) / 0.75f) - font.width(val), (int) (y / 0.75f), color, false);
        g.pose().popPose();
    }

    /** Trip-channel labels, indexed by trip/alarm word bit. */
    private static final String[] TRIPS = {"flux_high", "pressure_high", "pressure_low", "flow_low",
            "sg_level_low", "over_temperature", "flux_rate_high", "containment_high", "turbine_trip",
            "manual", "no_dc"};

    /** Superscript digits for exponents. */
    private static final String SUPER = "⁰¹²³⁴⁵⁶⁷⁸⁹";

    /**
     * The diagnostic pages, drawn from the snapshot's extension floats. Without plant data only the core map of a
     * simple layout is shown; otherwise a notice says why the page is empty.
     */
    private void drawPage(GuiGraphics g, int x, int y, int w, int h, ReactorSnapshot s) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF2A1D10);
        g.fill(x, y, x + w, y + h, 0xFF0B140F);
        float[] e = s.ext();
        // Full pages need at least 319 floats and ext[17] of 0.5 or more. 319 is the 150-float
        // prefix plus room for the 169-cell core map. A full-length array with ext[17] below −0.5
        // counts as a simple layout. Anything else is treated as offline.
        if (e.length < 319 || e[17] < 0.5f) {
            boolean simple = e.length >= 319 && e[17] < -0.5f;
            // A simple layout still gets the core page: a 120×120 map plus four readouts, and
            // nothing else.
            if (simple && page == 2) {
                g.drawString(font, Component.translatable("gui.goingnuclear.desk.core.map"), x + 6, y + 1, PHYS_HEAD, false);
                drawCoreMap(g, x + 6, y + 12, 120, 120, e);
                int rx = x + 134, ry = y + 14;
                row(g, rx, ry, 98, tr("core.moderation"), String.format("%.0f %%", e[146] * 100f), LCD_GREEN);
                row(g, rx, ry + 11, 98, tr("core.leakage"), String.format("%.0f %%", e[147] * 100f), LCD_GREEN);
                row(g, rx, ry + 22, 98, tr("core.peaking"), String.format("%.2f", e[148]), LCD_GREEN);
                row(g, rx, ry + 33, 98, tr("core.coverage"), String.format("%.0f %%", e[149] * 100f),
                        e[149] < 0.999f ? LCD_RED : LCD_GREEN);
                return;
            }
            Component m = Component.translatable(simple
                    ? "gui.goingnuclear.desk.plant.simple"
                    : "gui.goingnuclear.desk.plant.offline");
            // Centred on the page in both directions.
            g.drawString(font, m, x + (w - font.width(m)) / 2, y + h / 2 - 4, LCD_AMBER, false);
            return;
        }
        // The page scan line moves 1 px every 30 ms and wraps at the page height.
        int scan = (int) ((Util.getMillis() / 30L) % h);

        // Page 3 reaches the chain page through default. Pages 0 and 7 never get here because
        // renderBg routes them first. Page 6 reuses the overview chart, stretched over the whole
        // page.
        switch (page) {
            case 1 -> drawPlantPage(g, x, y, w, h, s, e);
            case 2 -> drawCorePage(g, x, y, w, h, e);
            case 4 -> drawKineticsPage(g, x, y, w, h, s, e);
            case 5 -> drawThermoPage(g, x, y, w, h, e);
            case 6 -> drawChart(g, x + 1, y + 1, w - 2, h - 2, s);
            default -> drawChainPage(g, x, y, w, h, e);
        }
        g.fill(x, y + scan, x + w, y + scan + 1, 0x1A68FF90); // scan line over the page
    }

    /** Translation lookup for page rows ("gui.goingnuclear.desk.x"). */
    private String tr(String key) {
        // Resolved to a plain string so fit() can measure and clip it.
        return Component.translatable("gui.goingnuclear.desk." + key).getString();
    }

    /** One column of readout rows, 9px apart. */
    private void plantPageRows(GuiGraphics g, int x, int y, int w, String[] keys, String[] values, int[] colors) {
        // Keys drive the count, so the values and colours arrays must be at least as long.
        for (int i = 0; i < keys.length; i++) row(g, x, y + i * 9, w, tr(keys[i]), values[i], colors[i]);
    }

    private void drawPlantPage(GuiGraphics g, int x, int y, int w, int h, ReactorSnapshot s, float[] e) {
        // Two columns, each half the page minus 6 px of gutter.
        int colW = w / 2 - 6;
        // Group A — neutronics
        String period = Math.abs(e[1]) < 0.01f ? "inf" : String.format("%.0f s", e[1]);
        // DNBR is red below 1.3, amber below 2.0.
        int dnbrColor = e[5] < 1.3f ? LCD_RED : e[5] < 2.0f ? LCD_AMBER : LCD_GREEN;
        // The rods row shows the setpoint, not the actual position from rodNow. The rate is red
        // above 1 dpm and amber above 0.5. The period is red only when positive and under 20 s.
        plantPageRows(g, x + 5, y + 4, colW,
                new String[]{"plant.sur", "plant.period", "plant.rods", "plant.xenon", "plant.boron", "plant.axial", "plant.thermal"},
                new String[]{String.format("%+.2f dpm", sur(e[1])), period,
                        String.format("%.0f %%", s.insertion() * 1f),
                        String.format("%.0f %%", s.xenon() * 100f),
                        String.format("%.0f ppm", e[4]),
                        String.format("%+.1f %%", e[7] * 100f),
                        String.format("%.0f %%", e[8] * 100f)},
                new int[]{sur(e[1]) > 1f ? LCD_RED : sur(e[1]) > 0.5f ? LCD_AMBER : LCD_GREEN,
                        e[1] > 0f && e[1] < 20f ? LCD_RED : LCD_GREEN,
                        LCD_GREEN, LCD_GREEN, LCD_GREEN,
                        Math.abs(e[7]) > 0.4f ? LCD_AMBER : LCD_GREEN, LCD_GREEN});
        // Group B — thermal hydraulics
        plantPageRows(g, x + w / 2 + 3, y + 4, colW,
                new String[]{"plant.dnbr", "plant.void", "plant.hot_leg", "plant.cold_leg", "plant.sg_level", "plant.steam", "plant.electric", "plant.ines"},
                new String[]{String.format("%.2f", e[5]),
                        String.format("%.1f %%", e[6]),
                        String.format("%.0f C", e[15]),
                        String.format("%.0f C", e[16]),
                        String.format("%.0f %%", e[9] * 100f),
                        String.format("%.1f kg/s", e[10]),
                        String.format("%.0f %%", e[11] * 100f),
                        String.valueOf((int) e[14])},
                new int[]{dnbrColor, e[6] > 30f ? LCD_AMBER : LCD_GREEN,
                        LCD_GREEN, LCD_GREEN,
                        e[9] < 0.3f ? LCD_RED : LCD_GREEN, LCD_GREEN,
                        LCD_GREEN, e[14] >= 4f ? LCD_RED : e[14] >= 1f ? LCD_AMBER : LCD_GREEN});

        // Group C — trip channels, 11 lamps, four per row
        int trips = (int) e[12];
        // Trip and alarm words arrive as floats and are truncated to int bit masks.
        int alarms = (int) e[13];
        // Same 700 ms blink as the status lamps.
        boolean blink = (Util.getMillis() / 350L) % 2 == 0;
        // The lamp block sits 33 px above the page bottom, with the heading 10 px above it.
        int ty = y + h - 33;
        g.drawString(font, Component.translatable("gui.goingnuclear.desk.plant.trips"), x + 5, ty - 10, PHYS_HEAD, false);
        for (int i = 0; i < TRIPS.length; i++) {
            // A set trip bit wins over the alarm bit for the same channel.
            boolean on = (trips >> i & 1) != 0, al = (alarms >> i & 1) != 0;
            // Four lamps per row, 58 px apart and 10 px down per row. Lamp 9 lands in column 1 of
            // row 2.
            int tx = x + 5 + (i % 4) * 58, tyy = ty + (i / 4) * 10;
            // A tripped lamp blinks red, an alarmed one is steady amber, and an idle one keeps the
            // LCD background.
            int bg = on ? (blink ? 0xFFB42A1E : 0xFF5C1812) : al ? 0xFF8A6A12 : LCD_BG;
            g.fill(tx, tyy, tx + 56, tyy + 9, 0xFF000000);
            g.fill(tx + 1, tyy + 1, tx + 55, tyy + 8, bg);
            g.pose().pushPose();
            g.pose().scale(0.5f, 0.5f, 1);
            // Half-scale caption. Idle lamps use the dim axis colour so lit ones stand out.
            g.drawString(font, tr("trip." + TRIPS[i]), (tx + 3) * 2, (tyy + 2) * 2 + 1,
                    on || al ? 0xFFFFFFFF : PHYS_DIM, false);
            g.pose().popPose();
        }
    }

    private void drawCorePage(GuiGraphics g, int x, int y, int w, int h, float[] e) {
        // Eight axial nodes, each 12 px tall with a 1 px gap. Shapes come from ext[28..35] and
        // node temperatures from ext[36..43].
        int bx = x + 6, by = y + 8, sw = 92, sh = 12; // bar geometry
        g.drawString(font, Component.translatable("gui.goingnuclear.desk.core.axial"), bx, y + 1, PHYS_HEAD, false);
        // bars are normalized to the largest node
        float maxShape = 0.01f;
        // The 0.01 floor avoids dividing by zero. The largest node always spans the full 92 px.
        for (int i = 0; i < 8; i++) maxShape = Math.max(maxShape, e[28 + i]);
        for (int i = 0; i < 8; i++) {
            // Rows are reversed so the top bar shows the top node.
            int node = 7 - i; // display top = core top
            int yy = by + 5 + i * (sh + 1);
            g.fill(bx, yy, bx + sw + 2, yy + sh, 0xFF1A2A20);
            int len = Math.round(sw * Mth.clamp(e[28 + node] / maxShape, 0, 1));
            // Bar colour runs green to red over 300–1500 °C. 900 °C sits at 0.5.
            int col = lerpColor(0xFF3FD06A, 0xFFFF4A6A, Mth.clamp((e[36 + node] - 300f) / 1200f, 0, 1));
            g.fill(bx + 1, yy + 1, bx + 1 + len, yy + sh - 1, col);
            g.fill(bx + 1, yy + 1, bx + 1 + len, yy + 2, 0x55FFFFFF); // glossy top line
            // Used only to draw the node temperature as a label. The empty value gives the label
            // the full width.
            row(g, bx + 2, yy + 2, sw - 4, String.format("%.0f C", e[36 + node]), "", 0xFFFFFFFF);
        }
        // insertion of the two rod groups, right of the bars
        int rx = x + 112;
        g.drawString(font, Component.translatable("gui.goingnuclear.desk.core.rods"), rx, y + 1, PHYS_HEAD, false);
        // Two rod groups read from ext[18] and ext[19]. Each column is 8 × 13 − 2 = 102 px, filled
        // from the top down, and a 2 px white line marks the tip.
        for (int k = 0; k < 2; k++) {
            int tx = rx + k * 22, ty = by + 6, th = 8 * (sh + 1) - 2;
            g.fill(tx, ty, tx + 14, ty + th, 0xFF1A2A20);
            int ins = Math.round(th * Mth.clamp(e[18 + k], 0, 1));
            g.fill(tx + 2, ty + 1, tx + 12, ty + 1 + ins, k == 0 ? 0xFF58D7FF : 0xFF9A8CFF);
            g.fill(tx + 2, ty + 1 + ins, tx + 12, ty + 3 + ins, 0xFFFFFFFF);
        }
        // core map
        int cx = x + 168;
        g.drawString(font, Component.translatable("gui.goingnuclear.desk.core.map"), cx, y + 1, PHYS_HEAD, false);
        // The map is squeezed to 66×64 to leave room for the readouts below.
        drawCoreMap(g, cx, y + 12, 66, 64, e);

        // core readouts under the map
        int ry = y + 80;
        // Readout thresholds: amber below 30 % moderation, above 35 % leakage or above 1.8
        // peaking. Red below 99.9 % coverage, above 1000 °C cladding, or above 1 % melt.
        row(g, cx, ry, 66, tr("core.moderation"), String.format("%.0f %%", e[146] * 100f),
                e[146] < 0.3f ? LCD_AMBER : LCD_GREEN);
        row(g, cx, ry + 9, 66, tr("core.leakage"), String.format("%.0f %%", e[147] * 100f),
                e[147] > 0.35f ? LCD_AMBER : LCD_GREEN);
        // amber above a peaking factor of 1.8
        row(g, cx, ry + 18, 66, tr("core.peaking"), String.format("%.2f", e[148]),
                e[148] > 1.8f ? LCD_AMBER : LCD_GREEN);
        row(g, cx, ry + 27, 66, tr("core.coverage"), String.format("%.0f %%", e[149] * 100f),
                e[149] < 0.999f ? LCD_RED : LCD_GREEN);
        row(g, cx, ry + 36, 66, tr("core.clad"), String.format("%.0f C", e[25]),
                e[25] > 1000f ? LCD_RED : LCD_GREEN);
        row(g, cx, ry + 45, 66, tr("core.melt"), String.format("%.0f %%", e[45] * 100f),
                e[45] > 0.01f ? LCD_RED : LCD_GREEN);
    }

    /** Top-down core map; left empty when the core is larger than 169 cells. */
    private void drawCoreMap(GuiGraphics g, int x, int y, int w, int h, float[] e) {
        // Width and depth come from ext[144] and ext[145], and cells are read row-major from
        // ext[150]. The 169-cell cap keeps reads within the 319-float minimum checked in drawPage.
        int cw = Math.round(e[144]), cd = Math.round(e[145]);
        g.fill(x, y, x + w, y + h, 0xFF1A2A20);
        if (cw <= 0 || cd <= 0 || cw * cd > 169) return;
        // largest whole cell that fits both axes
        int cell = Mth.clamp(Math.min((w - 2) / cw, (h - 2) / cd), 2, 16), ox = x + (w - cell * cw) / 2, oy = y + (h - cell * cd) / 2;
        boolean blink = (Util.getMillis() / 400L) % 2 == 0;
        for (int z = 0; z < cd; z++) for (int i = 0; i < cw; i++) {
            // The sign marks an uncovered cell, the multiple of 16 is the cell kind, and the
            // remainder is power. −34.5 decodes to uncovered, kind 2, power 2.5.
            float v = e[150 + i + z * cw];
            boolean uncovered = v < 0f; // negative value marks an uncovered cell
            v = Math.abs(v);
            // cell kind in multiples of 16, the remainder is the cell's power
            int code = (int) (v / 16f); float power = v - code * 16f;
            // Only kind 2 is shaded by power: 0–1 runs green to yellow and 1–1.8 runs yellow to
            // red. Kinds 3 and 1 and all others have fixed colours.
            int col = switch (code) {
                case 3 -> 0xFF6A8CA8;
                case 2 -> power < 1f ? lerpColor(0xFF2F9E55, 0xFFE8D34A, Mth.clamp(power, 0, 1))
                        : lerpColor(0xFFE8D34A, 0xFFFF3A2A, Mth.clamp((power - 1f) / 0.8f, 0, 1));
                case 1 -> 0xFF3C3C40;
                default -> 0xFF173A5C;
            };
            int px = ox + i * cell, py = oy + z * cell;
            g.fill(px, py, px + cell, py + cell, 0xFF0B140F);
            // Cells larger than 3 px keep a 1 px dark gap at their top and left. Smaller cells are
            // solid.
            g.fill(px + (cell > 3 ? 1 : 0), py + (cell > 3 ? 1 : 0), px + cell, py + cell, col);
            // Kind-2 cells of 6 px or more get a glossy top line.
            if (code == 2 && cell >= 6) g.fill(px + 1, py + 1, px + cell, py + 2, 0x55FFFFFF);
            // blinking amber outline on uncovered cells
            if (uncovered && blink) {
                g.fill(px, py, px + cell, py + 1, LCD_AMBER); g.fill(px, py + cell - 1, px + cell, py + cell, LCD_AMBER);
                g.fill(px, py, px + 1, py + cell, LCD_AMBER); g.fill(px + cell - 1, py, px + cell, py + cell, LCD_AMBER);
            }
        }
    }

    private void drawChainPage(GuiGraphics g, int x, int y, int w, int h, float[] e) {
        double atFull = 3600.0 * 4;
        // Flow is divided by 14400 and clamped to 1.2. 7200 gives 0.5, so the text can read up to
        // 120 % while the bar stops at full.
        float fill = Mth.clamp((float) (e[26] / atFull), 0, 1.2f);
        g.drawString(font, Component.translatable("gui.goingnuclear.desk.chain.steam"), x + 6, y + 3, PHYS_HEAD, false);
        g.fill(x + 6, y + 14, x + w - 6, y + 28, 0xFF1A2A20);
        // The bar lightens toward white as it fills. lerpColor clamps anything above 1.
        g.fill(x + 7, y + 15, x + 7 + Math.round((w - 14) * Math.min(1f, fill)), y + 27, lerpColor(0xFF58D7FF, 0xFFFFFFFF, fill));
        // The flow is drawn as the label and the percentage as the value, both in dark ink over
        // the bar.
        row(g, x + 10, y + 18, w - 20, String.format("%.0f mB/s", e[26]), String.format("%.0f %%", fill * 100f), 0xFF0B140F);

        // mode flag: physical steam chain or legacy
        boolean linked = e[27] > 0.5f;
        // ext[27] above 0.5 selects the physical steam chain text in green. Otherwise the legacy
        // text shows in amber.
        row(g, x + 6, y + 36, w / 2 - 10, tr("chain.mode"), tr(linked ? "chain.physical" : "chain.legacy"),
                linked ? LCD_GREEN : LCD_AMBER);
        row(g, x + 6, y + 46, w / 2 - 10, tr("plant.hot_leg"), String.format("%.0f C", e[15]), LCD_GREEN);
        row(g, x + 6, y + 56, w / 2 - 10, tr("plant.cold_leg"), String.format("%.0f C", e[16]), LCD_GREEN);
        row(g, x + 6, y + 66, w / 2 - 10, tr("plant.thermal"), String.format("%.0f %%", e[8] * 100f), LCD_GREEN);
        row(g, x + w / 2 + 4, y + 36, w / 2 - 10, tr("plant.electric"), String.format("%.0f %%", e[11] * 100f), LCD_GREEN);
        // Works out to 2.2e6 × min(ext[8], fill) whenever ext[8] is at least 0.01. With ext[8] at
        // 0.5 and fill at 0.25 it shows 550,000.
        row(g, x + w / 2 + 4, y + 46, w / 2 - 10, tr("chain.su"),
                String.format("%,.0f", e[8] * 2.2e6f * Math.min(1f, fill / Math.max(0.01f, e[8]))), LCD_AMBER);
        row(g, x + w / 2 + 4, y + 56, w / 2 - 10, tr("plant.sg_level"), String.format("%.0f %%", e[9] * 100f), LCD_GREEN);
        // A fixed hint line near the bottom of the page, at 0.75 scale.
        Component hint = Component.translatable("gui.goingnuclear.desk.chain.hint");
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1);
        g.drawString(font, hint, (int) ((x + 6) / 0.75f), (int) ((y + h - 14) / 0.75f), 0xFF7FB08F, false);
        g.pose().popPose();
    }

    /** Text at an arbitrary scale for the physics pages. */
    private void text(GuiGraphics g, String s, float x, float y, int color, float scale) {
        // Rounding rather than truncating keeps fractional row positions (steps of 8.6 px) from
        // drifting by a pixel.
        g.pose().pushPose();
        g.pose().scale(scale, scale, 1);
        g.drawString(font, s, Math.round(x / scale), Math.round(y / scale), color, false);
        g.pose().popPose();
    }

    /** Formula on the left and value right-aligned on one line, at 0.75 scale. */
    private void eq(GuiGraphics g, float x, float y, int w, String formula, String val, int color) {
        // The formula always uses the formula colour, and only the value takes the status colour.
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1);
        g.drawString(font, formula, Math.round(x / 0.75f), Math.round(y / 0.75f), PHYS_FORMULA, false);
        g.drawString(font, val, Math.round((x + w) / 0.75f) - font.width(val), Math.round(y / 0.75f), color, false);
        g.pose().popPose();
    }

    /**
     * The half-lives and β per group on the kinetics page come from this standard config, not from
     * the snapshot. Only the group shares are live.
     */
    private static final PlantConfig KINETICS = PlantConfig.standard();

    /** Scientific notation with a superscript exponent; "0" for zero or non-finite values. */
    private static String sci(double v) {
        // 32000 gives "3.2·10⁴" and 0.005 gives "5.0·10⁻³". Each exponent digit indexes SUPER.
        if (v == 0 || !Double.isFinite(v)) return "0";
        int exp = (int) Math.floor(Math.log10(Math.abs(v)));
        double m = v / Math.pow(10, exp);
        StringBuilder sb = new StringBuilder(String.format("%.1f·10", m));
        if (exp < 0) sb.append('⁻');
        for (char ch : String.valueOf(Math.abs(exp)).toCharArray()) sb.append(SUPER.charAt(ch - '0'));
        return sb.toString();
    }

    /** Elapsed time in seconds, minutes, hours or days. */
    private String duration(double seconds) {
        // 90 s prints as "90 s", 600 s as "10 min", 10800 s as "3.0" plus the hours word, and
        // 200000 s as "2.3 d".
        if (seconds < 120) return String.format("%.0f s", seconds);
        if (seconds < 7200) return String.format("%.0f min", seconds / 60);
        if (seconds < 172800) return String.format("%.1f %s", seconds / 3600, tr("phys.hours"));
        return String.format("%.1f d", seconds / 86400);
    }

    /** Kinetics page: point-kinetics readouts, delayed neutron groups and a log power trace. */
    private void drawKineticsPage(GuiGraphics g, int x, int y, int w, int h, ReactorSnapshot s, float[] e) {
        // Each `r += p` moves down one 8.6 px line as the argument is evaluated, so row order
        // equals call order.
        int lx = x + 5, cw = 142;
        float r = y + 3, p = 8.6f;

        text(g, tr("phys.kinetics"), lx, r, PHYS_HEAD, 0.75f);
        text(g, "dn/dt = (ρ−β)/Λ·n + Σ λᵢcᵢ", lx, r += p, LCD_AMBER, 0.75f);

        float rho = e[0];
        // Reactivity is in dollars: amber beyond ±0.3 $ and red beyond ±0.8 $. The same colour
        // applies to k.
        int rhoColor = Math.abs(rho) > 0.8f ? LCD_RED : Math.abs(rho) > 0.3f ? LCD_AMBER : LCD_GREEN;
        eq(g, lx, r += p, cw, "ρ", minus(String.format("%+.3f $ = %+.0f pcm", rho, e[48])), rhoColor);
        eq(g, lx, r += p, cw, "k = 1/(1−ρ)", String.format("%.5f", e[51]), rhoColor);
        float period = e[49];
        // A prompt-critical flag replaces the period text and forces the row red.
        boolean prompt = e[53] > 0.5f;
        String ps = prompt ? tr("phys.prompt")
                : Math.abs(period) > 1e6f ? "∞" : minus(String.format("%.1f s", period));
        // A positive period under 20 s is red and under 60 s amber. Negative periods stay green.
        eq(g, lx, r += p, cw, "T = n/(dn/dt)", ps, prompt || (period > 0 && period < 20) ? LCD_RED : period > 0 && period < 60 ? LCD_AMBER : LCD_GREEN);
        eq(g, lx, r += p, cw, "SUR = 26.06/T", minus(String.format("%.3f dpm", e[50])), LCD_GREEN);
        float mult = e[52];
        // Multiplication above 1e6 prints as infinite.
        eq(g, lx, r += p, cw, "M = 1/(1−k)", mult > 1e6f ? "∞" : String.format("%.1f", mult), LCD_GREEN);
        float sdm = e[54];
        // Shutdown margin is red above −1 $ and amber above −3 $.
        eq(g, lx, r += p, cw, tr("phys.sdm"), minus(String.format("%+.1f $", sdm)),
                sdm > -1 ? LCD_RED : sdm > -3 ? LCD_AMBER : LCD_GREEN);
        float ecp = e[55];
        // Negative means unreachable and above 1.5 means always. Both are amber, and values in
        // between print as a percentage.
        String es = ecp < 0 ? tr("phys.unreachable") : ecp > 1.5f ? tr("phys.always") : String.format("%.0f %%", ecp * 100f);
        eq(g, lx, r += p, cw, tr("phys.ecp"), es, ecp < 0 || ecp > 1.5f ? LCD_AMBER : LCD_GREEN);
        // A positive αM turns this row red, and a positive αV turns the next row red.
        eq(g, lx, r += p, cw, "αD · αM", minus(String.format("%.1f · %.0f pcm/K", e[56], e[57])), e[57] > 0 ? LCD_RED : LCD_GREEN);
        eq(g, lx, r += p, cw, "αV · αB", minus(String.format("%.0f pcm/%% · %.0f pcm/ppm", e[58], e[59])), e[58] > 0 ? LCD_RED : LCD_GREEN);

        // fission rate, cross-section, flux and neutron density
        eq(g, lx, r += p, cw, "Rf = P/Ef", sci(e[69]) + " /s", LCD_GREEN);
        // Cross-section, flux and density come straight from ext[73..75]. The formulas are labels
        // only.
        eq(g, lx, r += p, cw, "Σf = N₂₃₅·σf", String.format("%.3f /cm", e[73]), LCD_GREEN);
        eq(g, lx, r += p, cw, "φ = Rf/(Σf·V)", sci(e[74]) + " n/cm²s", LCD_GREEN);
        eq(g, lx, r += p, cw, "n = φ/v", sci(e[75]) + " /cm³", LCD_GREEN);

        // ── right column ─────────────────────────────────────────
        int rx = x + 152, rw = 81;
        // A one-pixel grid-coloured divider between the columns.
        g.fill(rx - 4, y + 3, rx - 3, y + h - 3, GRID); // divider between the columns

        // delayed neutron groups: half-life, β in pcm, and each group's share as a bar
        text(g, tr("phys.groups"), rx, y + 3, PHYS_HEAD, 0.75f);
        // β is shown in pcm (×1e5) and Λ in µs (×1e6).
        text(g, String.format("β = %.0f pcm   Λ = %.0f µs", e[60] * 1e5f, e[61] * 1e6f),
                rx, y + 12, PHYS_FORMULA, 0.5f);
        // The loop reads six groups, so the config's arrays must hold at least six entries.
        double[] beta = KINETICS.beta, lambda = KINETICS.lambda;
        for (int i = 0; i < 6; i++) {
            int ry = y + 19 + i * 7;
            float share = e[62 + i];
            text(g, String.valueOf(i + 1), rx, ry, PHYS_HEAD, 0.5f);
            // Half-life is ln 2 / λ. A λ of 0.1 per second prints 6.9 s.
            text(g, String.format("%.1f s", Math.log(2) / lambda[i]), rx + 5, ry, PHYS_FORMULA, 0.5f);
            text(g, String.format("%.0f", beta[i] * 1e5), rx + 22, ry, PHYS_DIM, 0.5f);
            int bx = rx + 32, bw = 34;
            g.fill(bx, ry, bx + bw, ry + 4, 0xFF1A2A20);
            // A share of 45 % fills the bar. The colour steps from blue to amber across the six
            // groups.
            g.fill(bx, ry, bx + Math.round(bw * Mth.clamp(share / 0.45f, 0, 1)), ry + 4, lerpColor(C_PRESSURE, C_POWER, i / 5f));
            String pct = String.format("%.0f%%", share * 100f);
            g.pose().pushPose();
            g.pose().scale(0.5f, 0.5f, 1);
            // The percentage is right-aligned to the column edge at half scale.
            g.drawString(font, pct, (rx + rw) * 2 - font.width(pct), ry * 2, LCD_GREEN, false);
            g.pose().popPose();
        }

        // power history on a log scale, 10⁻⁷ to 10¹
        text(g, tr("phys.power_log"), rx, y + 63, PHYS_HEAD, 0.75f);
        // The graph takes the rest of the page height below its heading.
        int gx = rx, gy = y + 72, gw = rw, gh = h - 75;
        g.fill(gx - 1, gy - 1, gx + gw + 1, gy + gh + 1, 0xFF2A1D10);
        g.fill(gx, gy, gx + gw, gy + gh, 0xFF0B140F);
        // The axis spans eight decades, 10⁻⁷ to 10¹.
        float lo = -7f, hi = 1f; // decades
        for (int d = -6; d <= 0; d++) {
            // With gh 60, decade 0 maps to (0 + 7) / 8 × 58 ≈ 51, which is 8 px below the top.
            int ly = gy + gh - 1 - Math.round((d - lo) / (hi - lo) * (gh - 2));
            g.fill(gx, ly, gx + gw, ly + 1, d == 0 ? 0xFF35553F : GRID);
            // Only even decades are labelled. −d indexes SUPER for the exponent digit.
            if (d % 2 == 0) text(g, d == 0 ? "10⁰" : "10⁻" + SUPER.charAt(-d), gx + 1, ly - 4, PHYS_DIM, 0.5f);
        }
        float[] hist = menu.histPower; // normalized per channel
        float[] logs = new float[hist.length];
        // History is divided by the channel count, floored at 1e-7, and shifted up by 7 decades so
        // plot sees 0–8. 0.5 with 2 channels gives log10 0.25 + 7 ≈ 6.4.
        float ch = Math.max(1f, s.channels());
        for (int i = 0; i < hist.length; i++)
            logs[i] = (float) Math.log10(Math.max(1e-7f, hist[i] / ch)) - lo;
        plot(g, gx, gy, gw, gh, logs, hi - lo, C_POWER);
    }

    /** Drops the sign from a negative zero and uses a typographic minus sign. */
    private static String minus(String s) {
        // A signed zero such as "-0.000" at the start, or after a space, "(" or "·", loses its
        // sign. Digits after the zero block the match, so "-0.05" keeps its sign. Every remaining
        // hyphen becomes U+2212.
        String t = s.replaceAll("^-(0(?:[.,]0+)?)(?![0-9.,])", "$1").replaceAll("([ (·])-(0(?:[.,]0+)?)(?![0-9.,])", "$1$2");
        return t.replace('-', '−');
    }

    /** Thermo page: heat balance, fuel temperature, decay heat and the xenon outlook. */
    private void drawThermoPage(GuiGraphics g, int x, int y, int w, int h, float[] e) {
        // Same two-column layout and 8.6 px line step as the kinetics page.
        int lx = x + 5, cw = 142;
        float r = y + 3, p = 8.6f;

        text(g, tr("phys.thermo"), lx, r, PHYS_HEAD, 0.75f);
        text(g, "Q = ṁ · cₚ · ΔT", lx, r += p, LCD_AMBER, 0.75f);
        eq(g, lx, r += p, cw, "ṁ", String.format("%,.0f kg/s", e[76]), LCD_GREEN);
        eq(g, lx, r += p, cw, "cₚ", String.format("%.2f kJ/kg·K", e[77]), LCD_GREEN);
        // ΔT is hot leg ext[15] minus cold leg ext[16], the same values the plant page shows.
        eq(g, lx, r += p, cw, "ΔT = Th − Tc", minus(String.format("%.1f K", e[15] - e[16])), LCD_GREEN);
        float q = e[78], nuc = e[68];
        // Amber when the heat balance and nuclear power differ by more than 25 % of nuclear power
        // (base at least 1 MW). 700 against 1000 MW is amber.
        eq(g, lx, r += p, cw, "Q · P(" + tr("phys.nuclear") + ")", minus(String.format("%,.0f · %,.0f MW", q, nuc)),
                Math.abs(q - nuc) > 0.25f * Math.max(1, nuc) ? LCD_AMBER : LCD_GREEN);

        float sub = e[80];
        // Subcooling is red under 5 K and amber under 15 K.
        eq(g, lx, r += p, cw, tr("phys.subcool"), minus(String.format("%.1f K", sub)),
                sub < 5 ? LCD_RED : sub < 15 ? LCD_AMBER : LCD_GREEN);
        eq(g, lx, r += p, cw, "q' = P/(N·L)", String.format("%.1f kW/m", e[81]), LCD_GREEN);
        float qmax = e[82];
        // Peak linear heat rate is amber above 40 and red above 45 kW/m.
        eq(g, lx, r += p, cw, "q'max = Fq·q'", String.format("%.2f → %.1f kW/m", e[83], qmax),
                qmax > 45 ? LCD_RED : qmax > 40 ? LCD_AMBER : LCD_GREEN);
        eq(g, lx, r += p, cw, "ΔTpelet = q'/(4πk)", String.format("%.0f K", e[84]), LCD_GREEN);

        eq(g, lx, r += p, cw, "ηC = 1 − Tc/Th", String.format("%.1f %%", e[85] * 100), LCD_GREEN);
        // Shown in amber regardless of value.
        eq(g, lx, r += p, cw, "η → Pe", String.format("%.0f %% → %,.0f MWe",
                e[86] * 100, e[87]), LCD_AMBER);

        // A negative ext[89] means the reactor is running. It replaces the time since shutdown and
        // blanks the second decay figure.
        float ww = e[89];
        text(g, tr("phys.decay"), lx, r += p, PHYS_HEAD, 0.75f);
        String since = ww < 0 ? tr("phys.running") : "t = " + duration(e[90]);
        // right-aligned on the heading's line
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1);
        // Right-aligned on the heading line, using the same scaled arithmetic as eq().
        g.drawString(font, since, Math.round((lx + cw) / 0.75f) - font.width(since), Math.round(r / 0.75f), PHYS_DIM, false);
        g.pose().popPose();
        text(g, "P/P₀ = 0.0622·[t^−0.2 − (t+T)^−0.2]", lx, r += p, LCD_AMBER, 0.75f);
        // The model's decay fraction is always shown. The second figure shows a dash while
        // running.
        eq(g, lx, r += p, cw, tr("phys.model") + " · W-W", String.format("%.2f %% · %s", e[88] * 100,
                ww < 0 ? "—" : String.format("%.2f %%", ww * 100)), LCD_GREEN);

        // right column: xenon equation, equilibrium values and the 48 h outlook
        int rx = x + 152, rw = 81;
        // The same divider as the kinetics page.
        g.fill(rx - 4, y + 3, rx - 3, y + h - 3, GRID);
        text(g, tr("phys.xenon"), rx, y + 3, PHYS_HEAD, 0.75f);
        text(g, "dX/dt = λI·I − λX·X − σφX", rx, y + 12, PHYS_FORMULA, 0.5f);
        // Current, iodine and equilibrium values from ext[92..94].
        text(g, String.format("Xe %.2f   I %.2f   Xe∞ %.2f", e[92], e[93],
                e[94]), rx, y + 18, LCD_GREEN, 0.5f);

        // xenon worth trace in dollars over 48 h
        int gx = rx, gy = y + 25, gw = rw, gh = 58;
        g.fill(gx - 1, gy - 1, gx + gw + 1, gy + gh + 1, 0xFF2A1D10);
        g.fill(gx, gy, gx + gw, gy + gh, 0xFF0B140F);
        // Samples are ext[101..132]. The limit line is measured from the first sample minus the
        // restart value.
        int n = 32; // samples
        float restart = e[99];
        float limit = e[101] - restart;
        // scale to the deepest value; keep the limit line in frame when it is close
        float min = -0.5f;
        // The scale starts at least half a dollar deep and extends to the deepest sample.
        for (int i = 0; i < n; i++) min = Math.min(min, e[101 + i]);
        // A limit pulls the scale deeper only if it is within 1.6× the deepest sample. With min
        // −2, a limit of −3 gives −3.3 after the 10 % margin, while −4 is left off the scale.
        if (limit > min * 1.6f) min = Math.min(min, limit);
        min *= 1.1f;
        for (int i = 1; i < 4; i++) g.fill(gx + gw * i / 4, gy, gx + gw * i / 4 + 1, gy + gh, GRID);
        float[] vals = new float[n];
        // Samples are shifted by −min so plot sees 0 to −min, which puts 0 $ at the top.
        for (int i = 0; i < n; i++) vals[i] = e[101 + i] - min;
        // The dashed line is drawn only when the limit is negative and inside the scale.
        if (limit > min && limit < 0) {
            // The same vertical mapping as plot(), so the line lines up with the trace.
            int ly = gy + gh - 1 - Math.round((limit - min) / -min * (gh - 2));
            for (int px = 0; px < gw; px += 4) g.fill(gx + px, ly, gx + px + 2, ly + 1, LCD_RED); // dashed limit line
            text(g, tr("phys.limit"), gx + gw - 14, ly - 5, LCD_RED, 0.5f);
        }
        // Amber worth trace, drawn over the grid and the limit line.
        plot(g, gx, gy, gw, gh, vals, -min, LCD_AMBER);
        // peak marker
        float peakH = e[95];
        // The peak dot is drawn only within the 48 h window, at the matching x and the peak worth
        // from ext[96].
        if (peakH > 0 && peakH < 48.0) {
            int px = gx + Math.round(peakH / 48f * (gw - 1));
            int py = gy + gh - 1 - Math.round((e[96] - min) / -min * (gh - 2));
            g.fill(px - 1, py - 1, px + 2, py + 2, 0xFFFFFFFF);
        }
        // The same hours word labels the time axis and the peak line.
        String hrs = tr("phys.hours");
        text(g, "0", gx + 1, gy + gh - 5, PHYS_DIM, 0.5f);
        text(g, "24 " + hrs, gx + gw / 2 - 5, gy + gh - 5, PHYS_DIM, 0.5f);
        text(g, "48", gx + gw - 7, gy + gh - 5, PHYS_DIM, 0.5f);
        text(g, "0 $", gx + 1, gy + 1, PHYS_DIM, 0.5f);
        // depth of the scale
        text(g, minus(String.format("%.1f $", min)), gx + 1, gy + gh - 11, PHYS_DIM, 0.5f);

        // peak time, also in game minutes
        float comp = Math.max(1f, e[100]);
        float ry = gy + gh + 4;
        // Game minutes are peak hours × 60 / ext[100], with the divisor floored at 1. 8 h with a
        // divisor of 72 prints 6.7.
        String peak = peakH > 0 ? String.format("%.1f %s (%.1f %s)", peakH,
                hrs, peakH * 60f / comp,
                tr("phys.game_min")) : "—";
        text(g, tr("phys.peak") + ": " + peak, rx, ry, PHYS_FORMULA, 0.5f);
        text(g, minus(String.format("%s: %.2f $", tr("phys.peak_worth"), e[96])), rx, ry += 6, LCD_AMBER, 0.5f);
        float from = e[97], to = e[98];
        // A negative start means no dead time. An end of 71.9 h or more prints as "72+".
        String dead = from < 0 ? tr("phys.none")
                : String.format("%.1f–%s %s", from, to >= 71.9f ? "72+" : String.format("%.1f", to), hrs);
        text(g, tr("phys.dead") + ": " + dead, rx, ry += 6, from < 0 ? LCD_GREEN : LCD_RED, 0.5f);
        // A negative restart margin is red.
        text(g, minus(String.format("%s: %+.2f $", tr("phys.restart"), restart)), rx, ry += 6, restart < 0 ? LCD_RED : LCD_GREEN, 0.5f);
        text(g, "Xe∞ = (1+R)·P/(1+R·P)", rx, ry += 6, PHYS_DIM, 0.5f);
        text(g, "X(t) = A·e^−λIt + B·e^−λXt", rx, ry += 6, PHYS_DIM, 0.5f);
    }

    private void drawNoReactor(GuiGraphics g, int x, int y, int w, int h, ReactorSnapshot s) {
        // translucent scrim over the display area
        g.fill(x, y, x + w, y + h, 0xAA14100A);
        // A linked reactor that is not assembled gets its own message. Otherwise the no-reactor
        // text is shown.
        Component msg = s.linked() ? Component.translatable("reactor.goingnuclear.not_assembled")
                : Component.translatable("gui.goingnuclear.desk.no_reactor");
        g.drawString(font, msg, x + (w - font.width(msg)) / 2, y + h / 2 - 8, LCD_AMBER, false);
        Component hint = Component.translatable("gui.goingnuclear.desk.no_reactor.hint");
        g.drawString(font, hint, x + (w - font.width(hint)) / 2, y + h / 2 + 4, 0xFFB09A74, false);
    }

    // ---------------------------------------------------------------- tooltips

    private void renderTooltips(GuiGraphics g, int mx, int my, ReactorSnapshot s) {
        // The first matching region wins. On any page but the overview, the whole display area is
        // swallowed by the empty branch, so dial and bar tips appear only on the overview. The
        // control column keeps its tips on every page.
        int x = leftPos, y = topPos;
        List<Component> t = new ArrayList<>();
        // Covers both frequency slot frames, from x+298 to x+342.
        if (inside(mx, my, x + 298, y + 2, 44, 20)) {
            t.add(Component.translatable("gui.goingnuclear.desk.frequency").withStyle(ChatFormatting.GOLD));
            t.add(Component.translatable("gui.goingnuclear.desk.frequency.tooltip").withStyle(ChatFormatting.GRAY));
        } else if (page != 0 && inside(mx, my, x + 6, y + 28, 238, 135)) {
            // the diagnostic pages have no tooltips
        } else if (inside(mx, my, x + 6, y + 34, 56, 56)) {
            t.add(Component.translatable("reactor.goingnuclear.temperature"));
            t.add(Component.translatable("gui.goingnuclear.desk.tip.meltdown").withStyle(ChatFormatting.DARK_RED));
        } else if (inside(mx, my, x + 64, y + 34, 56, 56)) {
            t.add(Component.translatable("reactor.goingnuclear.pressure"));
            t.add(Component.translatable("gui.goingnuclear.desk.tip.pressure").withStyle(ChatFormatting.DARK_RED));
        } else if (inside(mx, my, x + 6, y + 108, 114, 9)) {
            t.add(Component.translatable(keff() ? "gui.goingnuclear.desk.keff" : "gui.goingnuclear.desk.sur"));
            t.add(Component.translatable(keff() ? "gui.goingnuclear.desk.tip.keff" : "gui.goingnuclear.desk.tip.sur").withStyle(ChatFormatting.GRAY));
        } else if (inside(mx, my, x + 6, y + 119, 114, 9)) {
            t.add(Component.translatable("reactor.goingnuclear.flux"));
            // The flux tip also prints the snapshot's decay heat to one decimal.
            t.add(Component.translatable("reactor.goingnuclear.decay").append(Component.literal(String.format(": %.1f", s.decayHeat())))
                    .withStyle(ChatFormatting.GRAY));
        } else if (inside(mx, my, x + 6, y + 130, 114, 9)) {
            t.add(Component.translatable("reactor.goingnuclear.xenon"));
            t.add(Component.translatable("gui.goingnuclear.desk.tip.xenon").withStyle(ChatFormatting.GRAY));
        } else if (inside(mx, my, x + 6, y + 141, 114, 9)) {
            t.add(Component.translatable("reactor.goingnuclear.fuel"));
            // Enrichment and poison fraction share one grey line.
            t.add(Component.literal(String.format("U-235: %.2f %%   (%s %.1f %%)", s.enrichment(),
                    Component.translatable("reactor.goingnuclear.poison").getString(), s.poison() * 100f))
                    .withStyle(ChatFormatting.GRAY));
        } else if (inside(mx, my, x + 253, y + 86, 94, 18)) {
            t.add(Component.translatable("gui.goingnuclear.desk.scram.tooltip").withStyle(ChatFormatting.RED));
        } else if (inside(mx, my, x + 253, y + 108, 45, 14)) {
            t.add(Component.translatable("gui.goingnuclear.desk.pump.tooltip").withStyle(ChatFormatting.GRAY));
        } else if (inside(mx, my, x + 302, y + 108, 45, 14)) {
            t.add(Component.translatable("gui.goingnuclear.desk.valve.tooltip").withStyle(ChatFormatting.GRAY));
        } else if (inside(mx, my, x + 253, y + 138, 94, 10)) {
            t.add(Component.translatable("gui.goingnuclear.desk.rods.tooltip").withStyle(ChatFormatting.GRAY));
        }
        // Nothing is drawn when no region matched.
        if (!t.isEmpty()) g.renderComponentTooltip(font, t, mx, my);
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        // Right and bottom edges are exclusive, so adjacent regions never both match.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ---------------------------------------------------------------- widgets

    /** Textured desk button; lit marks a switched-on state. */
    private class DeskButton extends AbstractWidget {
        /**
         * State s is read from u + s × stride on row v. Stop at u 132 with stride 42 uses 132, 174
         * and 216.
         */
        private final int u, v, stride; // sheet slice and offset between states
        private final Runnable onPress;
        /**
         * Set by render on every frame from the snapshot.
         */
        boolean lit;

        DeskButton(int x, int y, int w, int h, int u, int v, int stride, Component label, Runnable onPress) {
            super(x, y, w, h, label);
            this.u = u;
            this.v = v;
            this.stride = stride;
            this.onPress = onPress;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            // State 0 is inactive or idle, 1 is hovered or focused, and 2 is pressed, which needs
            // an active button under a held left mouse button.
            int st = !active ? 0 : isHoveredOrFocused() ? 1 : 0;
            boolean pressed = active && isHovered() && Minecraft.getInstance().mouseHandler.isLeftPressed();
            if (pressed) st = 2; // normal, hover, pressed
            g.blit(TEX, getX(), getY(), u + st * stride, v, width, height, SHEET, SHEET);
            // Inactive buttons are dimmed. A lit button gets a green wash inside its 1 px border.
            if (!active) g.fill(getX(), getY(), getX() + width, getY() + height, 0x88301F10); // dimmed when inactive
            else if (lit) g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0x6630D050); // ON
            Component m = getMessage();
            // The label is centred and nudged down 1 px while pressed.
            g.drawString(font, m, getX() + (width - font.width(m)) / 2, getY() + (height - 8) / 2 + (pressed ? 1 : 0),
                    !active ? 0xFF8A7A5A : lit ? 0xFF9CFFA8 : 0xFFFFFFFF, true);
        }

        @Override
        public void onClick(double mx, double my) {
            // The active check keeps a disabled button from sending anything.
            if (active) onPress.run();
        }

        @Override
        public void playDownSound(SoundManager handler) {
            // No click sound while inactive.
            if (active) super.playDownSound(handler); // silent while inactive
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /** Page tab. */
    private class TabButton extends AbstractWidget {
        /**
         * Page number this tab selects, an index into TAB_KEYS.
         */
        private final int index;

        TabButton(int x, int y, int w, int h, Component label, int index) {
            super(x, y, w, h, label);
            this.index = index;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            // An open tab fills to its bottom edge and drops the lower shade, so it joins the page
            // below.
            boolean open = page == index;
            boolean hover = isHoveredOrFocused();
            int x0 = getX(), y0 = getY(), x1 = x0 + width, y1 = y0 + height;
            g.fill(x0, y0, x1, y1, 0xFF5A3D1C); // border
            g.fill(x0 + 1, y0 + 1, x1 - 1, open ? y1 : y1 - 1, open ? 0xFFF3E6C4 : hover ? 0xFFE3BC66 : 0xFFC99A45);
            g.fill(x0 + 1, y0 + 1, x1 - 1, y0 + 2, open ? 0xFFFFFFFF : 0xFFF0D088); // top lip
            if (!open) g.fill(x0 + 1, y1 - 2, x1 - 1, y1 - 1, 0xFF9C7230);          // lower shade on closed tabs
            Component m = getMessage();
            g.pose().pushPose();
            g.pose().scale(0.75f, 0.75f, 1);
            // The centre is computed in scaled space, then half the unscaled label width is
            // subtracted.
            int tx = Math.round((x0 + width / 2f) / 0.75f) - font.width(m) / 2;
            g.drawString(font, m, tx, Math.round((y0 + 3) / 0.75f), open ? INK : 0xFF4A3216, false);
            g.pose().popPose();
        }

        @Override
        public void onClick(double mx, double my) {
            // Only the page changes. menu.linkPage follows on the next render.
            page = index;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /** Rod insertion slider; the setpoint is sent when the drag is released. */
    private class RodSlider extends AbstractWidget {
        /**
         * value is a percentage from 0 to 100. dragging is true from a click on the active slider
         * until release.
         */
        int value;
        boolean dragging;

        RodSlider(int x, int y, int w, int h) {
            super(x, y, w, h, Component.translatable("gui.goingnuclear.desk.rods"));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            g.blit(TEX, getX(), getY(), 0, 310, width, height, SHEET, SHEET);
            // The 8 px knob travels width − 8 pixels. At width 94, value 50 puts it 43 px in.
            int knobX = getX() + Math.round((width - 8) * value / 100f);
            // fill up to the knob
            g.fill(getX() + 2, getY() + 3, knobX + 4, getY() + 7, lerpColor(0xFF58D7FF, 0xFFE8B83A, 1f - value / 100f));
            // The knob sprite shifts 10 px on the sheet while hovered or dragged.
            g.blit(TEX, knobX, getY() - 2, isHoveredOrFocused() || dragging ? 110 : 100, 310, 8, 14, SHEET, SHEET);
            if (!active) g.fill(getX(), getY() - 2, getX() + width, getY() + height + 2, 0x88301F10);
        }

        private void setFromMouse(double mx) {
            // 4 px is subtracted so the pointer sits on the knob's centre. A pointer 47 px in
            // gives 43 / 86 = 0.5, which becomes 50.
            value = Mth.clamp(Math.round((float) ((mx - getX() - 4.0) / (width - 8)) * 100f), 0, 100);
        }

        @Override
        public void onClick(double mx, double my) {
            if (!active) return;
            // The value is sent only on release, so each drag, including a click without movement,
            // sends one ACTION_RODS.
            dragging = true;
            setFromMouse(mx);
        }

        @Override
        protected void onDrag(double mx, double my, double dx, double dy) {
            if (dragging) setFromMouse(mx);
        }

        @Override
        public void onRelease(double mx, double my) {
            // Sends only if the drag began on an active slider. Clearing dragging first lets
            // render resume tracking the snapshot.
            if (dragging) {
                dragging = false;
                send(ControlDeskBlockEntity.ACTION_RODS, value);
            }
        }

        @Override
        public void playDownSound(SoundManager handler) {
            // no click sound
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Narrated like a button, using the rods label.
            defaultButtonNarrationText(output);
        }
    }
}
