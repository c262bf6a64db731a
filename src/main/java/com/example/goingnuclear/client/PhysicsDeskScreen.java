/*
 * Draws a blackboard-style container screen for a control desk menu, reading the reactor snapshot
 * and history arrays from the menu on every frame. render chooses one of three views: a notice
 * when the reactor is unlinked or unassembled, a reduced readout when the extended data array is
 * short or its flag at index 17 is not above 0.5, and otherwise the MEASURE or CALC tab picked by
 * the calc field that ChalkTab clicks set. On CALC, three edit boxes feed what-if numbers into
 * OperatorCalc and are moved each frame by place, while containerTick refreshes their visibility.
 * Hover state is reset in render, set by row and column while drawing, then read for the tooltip.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.desk.ControlDeskMenu;
import com.example.goingnuclear.reactor.ReactorSnapshot;
import com.example.goingnuclear.sim.engine.OperatorCalc;
import com.example.goingnuclear.sim.engine.PlantConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/**
 * Physics desk, as a training aid. The blackboard has two tabs:
 *  - MEASURE: kinetics, thermal and poison values from the reactor
 *    snapshot, written in chalk with their symbols;
 *  - CALC: what-if pencil work. Reactivity for a given rod insertion,
 *    xenon and decay heat after a given number of hours, steam budget
 *    for a power level.
 * Hovering a label spells out what it means. Without a linked, assembled
 * reactor only a notice is shown; without the full data a simplified view.
 */
public class PhysicsDeskScreen extends AbstractContainerScreen<ControlDeskMenu> {
    private static final ResourceLocation BG = ResourceLocation.fromNamespaceAndPath("goingnuclear", "textures/gui/physics_desk.png");
    /**
     * W and H also become imageWidth and imageHeight, so every offset below is relative to the
     * centred leftPos and topPos.
     */
    private static final int W = 280;
    private static final int H = 184;

    // Chalk palette.
    private static final int CHALK = 0xFFEDEBE0;
    private static final int YELLOW = 0xFFF2D96B;
    private static final int BLUE = 0xFF8FC8F0;
    private static final int PINK = 0xFFF0A8B4;
    private static final int DIM = 0xFFA9B5A6;
    private static final int RED = 0xFFFF7A6E;
    private static final int GREEN = 0xFF9BE3A0;

    /** Standard plant constants, for the what-if work. */
    private static final PlantConfig CFG = PlantConfig.standard();

    /**
     * Starts false, so MEASURE is shown first; only ChalkTab.onClick changes it.
     */
    private boolean calc;
    private EditBox rodBox;
    private EditBox hoursBox;
    private EditBox powerBox;

    /**
     * Mouse position is cached here because hover() is called from draw helpers that receive no
     * mouse coordinates.
     */
    private int mx;
    private int my;
    /** Hovered chalk label, looked up under gui.goingnuclear.physics.sym. */
    private String hov;

    public PhysicsDeskScreen(ControlDeskMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Set before init runs, because the base screen centres leftPos and topPos from imageWidth
        // and imageHeight.
        this.imageWidth = W;
        this.imageHeight = H;
    }

    @Override
    protected void init() {
        super.init();
        // Two chalk tabs in the blackboard's top margin.
        addRenderableWidget(new ChalkTab(leftPos + W - 104, topPos + 11, 44, 11,
                Component.translatable("gui.goingnuclear.physics.tab.measure"), false));
        addRenderableWidget(new ChalkTab(leftPos + W - 56, topPos + 11, 40, 11,
                Component.translatable("gui.goingnuclear.physics.tab.calc"), true));

        // Chalk entry fields on the CALC tab.
        rodBox = box(leftPos + 70, topPos + 33, "50");
        hoursBox = box(leftPos + 200, topPos + 33, "8");
        powerBox = box(leftPos + 70, topPos + 113, "100");
        // Called right after creation so the fields start hidden while calc is false.
        updateVisibility();
    }

    private EditBox box(int x, int y, String val) {
        // The 34 px width matches the underline length in renderBg and the unit offset (bx + 36)
        // in place().
        EditBox b = new EditBox(this.font, x, y, 34, 10, Component.empty());
        b.setMaxLength(6);
        b.setValue(val);
        // Accepts digits with at most one dot or comma, such as "12,5" or ".5". An empty string or
        // a lone "." also passes, and num() turns those into its fallback.
        b.setFilter(s -> s.matches("[0-9]*[.,]?[0-9]*"));
        b.setTextColor(YELLOW);
        b.setBordered(false);
        return addRenderableWidget(b);
    }

    /**
     * True only for an assembled reactor whose ext array reaches 319 entries with the flag at
     * index 17 set. The CALC fields depend on this.
     */
    private boolean full() {
        var s = menu.snapshot;
        float[] e = s.ext();
        return s.assembled() && e.length >= 319 && e[17] > 0.5f;
    }

    private void updateVisibility() {
        boolean show = calc && full();
        for (EditBox b : new EditBox[]{ rodBox, hoursBox, powerBox }) {
            // The null check skips fields that have not been created yet.
            if (b != null) b.visible = show;
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        updateVisibility();
    }

    private static double num(EditBox b, double fallback) {
        // Commas become dots, so "1,5" reads as 1.5. Empty or unparsable text returns the fallback
        // instead of throwing.
        try { return Double.parseDouble(b.getValue().replace(',', '.')); }
        catch (NumberFormatException e) { return fallback; }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // The blackboard edits its chalk numbers — the inventory key must not close it.
        for (EditBox b : new EditBox[]{ rodBox, hoursBox, powerBox }) {
            // While a visible field has focus, every key except Escape (256) goes to it. Returning
            // true when the field can take input keeps super from treating a typed key, such as
            // the inventory key, as "close". Escape falls through, so the screen still closes.
            if (b != null && b.isFocused() && b.visible && key != 256 /* ESCAPE */) {
                return b.keyPressed(key, scan, mods) || b.canConsumeInput();
            }
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mouseX, int mouseY) {
        // Blits the W×H board from the top-left of a 512×256 texture sheet.
        g.blit(BG, leftPos, topPos, 0, 0, W, H, 512, 256);
        // Chalk underlines for the input fields.
        if (calc && full()) {
            // Underlines follow the fields' current x and y, which place() set during the previous
            // frame's drawCalc.
            for (EditBox b : new EditBox[]{ rodBox, hoursBox, powerBox }) {
                chalkLine(g, b.getX() - 1, b.getY() + 10, b.getX() + 34, YELLOW);
            }
        }
    }

    /**
     * Left empty so the default title and inventory labels are not drawn.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Chalked by hand, not by GUI metrics.
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Draws the background, widgets and slots first, so all chalk text below lands on top.
        super.render(g, mouseX, mouseY, pt);
        this.mx = mouseX;
        this.my = mouseY;
        // Cleared every frame, so a tooltip appears only for a label drawn under the cursor in
        // this frame.
        this.hov = null;
        int x = leftPos;
        int y = topPos;

        g.drawString(font, Component.translatable("gui.goingnuclear.physics.title"), x + 14, y + 12, YELLOW, false);

        var s = menu.snapshot;
        if (!s.linked() || !s.assembled()) {
            center(g, Component.translatable("gui.goingnuclear.physics.no_reactor").getString(), x + 140, y + 80, CHALK);
        } else {
            float[] ex = s.ext();
            // Same test as full(); assembly was already checked just above.
            boolean full = ex.length >= 319 && ex[17] > 0.5f;
            if (!full) {
                drawSimple(g, x, y, s);
            } else if (calc) {
                drawCalc(g, x, y, s);
            } else {
                drawMeasure(g, x, y, s);
            }
            // The tooltip shows only when the language has a sym entry for the label; for example
            // "T hot" looks up sym.t_hot.
            if (hov != null && I18n.exists(symKey(hov))) {
                g.renderComponentTooltip(font, List.of(
                        Component.literal(hov).withStyle(ChatFormatting.YELLOW),
                        Component.translatable(symKey(hov)).withStyle(ChatFormatting.GRAY)
                ), mouseX, mouseY);
            }
        }
    }

    // ---- MEASURE tab: what the simulation reports ----

    private void drawMeasure(GuiGraphics g, int x, int y, ReactorSnapshot s) {
        // Fixed indices are safe here because this tab is reached only when ext has at least 319
        // entries.
        float[] e = s.ext();
        int cy = y + 30;

        // β is multiplied by 1e5 to give pcm and Λ by 1e6 to give µs.
        column(g, x + 16, cy, "kinetics", BLUE, new String[][]{
                {"P", f1(s.flux() * 100) + " %"},
                {"T", period(e[1])},
                {"SUR", f2(sur(e[1])) + " dpm"},
                {"β", f0(e[60] * 100000) + " pcm"},
                {"Λ", f1(e[61] * 1e6f) + " µs"},
                {"rods", s.insertion() + " %"},
        });
        column(g, x + 106, cy, "thermal", PINK, new String[][]{
                {"P th", f0(e[68]) + " MW"},
                {"T hot", f0(e[15]) + " °C"},
                {"T cold", f0(e[16]) + " °C"},
                {"T max", f0(e[24]) + " °C"},
                {"DNBR", f2(e[5])},
                {"void", f1(e[6]) + " %"},
        });
        column(g, x + 196, cy, "poison", YELLOW, new String[][]{
                {"Xe", f2(e[92])},
                {"I", f2(e[93])},
                {"Xe eq", f2(e[94])},
                {"Xe peak", e[95] < 0 ? "-" : f1(e[95]) + " h"},
                {"Q decay", f1(e[88] * 100) + " %"},
        });

        graph(g, x + 16, y + 118, 248, 52, s);
    }

    // ---- MEASURE tab without full data: the basic readings ----

    private void drawSimple(GuiGraphics g, int x, int y, ReactorSnapshot s) {
        float[] e = s.ext();
        int cy = y + 30;
        // Index 1 is guarded because the reduced view may receive a shorter ext array.
        column(g, x + 16, cy, "kinetics", BLUE, new String[][]{
                {"P", f1(s.flux() * 100) + " %"},
                {"T", period(e.length > 1 ? e[1] : 0f)},
                {"SUR", f2(sur(e.length > 1 ? e[1] : 0f)) + " dpm"},
                {"rods", s.insertion() + " %"},
        });
        column(g, x + 106, cy, "thermal", PINK, new String[][]{
                {"T max", f0(s.temperature()) + " °C"},
                {"p", f0(s.pressure()) + " bar"},
                {"Q decay", f1(s.decayHeat() * 100) + " %"},
        });
        int ny = y + 88;
        // Wrapped at 320 in unscaled font units; at 0.75 scale that is 240 screen pixels.
        for (var line : font.split(Component.translatable("gui.goingnuclear.physics.simple_note"), 320)) {
            g.pose().pushPose();
            g.pose().translate(x + 20, ny, 0);
            g.pose().scale(0.75f, 0.75f, 1f);
            g.drawString(font, line, 0, 0, DIM, false);
            g.pose().popPose();
            ny += 8;
        }
        graph(g, x + 16, y + 118, 248, 52, s);
    }

    // ---- CALC tab: what-if calculations ----

    /** Split the measured total delayed-neutron fraction across the plant's groups. */
    private static double[] scaledBeta(double beta) {
        double sum = 0;
        for (double b : CFG.beta) sum += b;
        double[] out = new double[CFG.beta.length];
        for (int i = 0; i < out.length; i++) out[i] = CFG.beta[i] * beta / sum;
        return out;
    }

    private void drawCalc(GuiGraphics g, int x, int y, ReactorSnapshot s) {
        float[] e = s.ext();
        // Falls back to the given constants when the ext slot is zero or negative.
        double beta = e[60] > 0 ? e[60] : 0.0065;
        double gen = e[61] > 0 ? e[61] : 2.0e-5;
        double[] groups = scaledBeta(beta);

        // --- What-if rods ---
        double ins = Mth.clamp(num(rodBox, 50) / 100.0, 0.0, 1.0);
        double rho = OperatorCalc.reactivityAtRods(e, 133, 11, ins);
        double t = OperatorCalc.period(rho, groups, CFG.lambda, gen);

        heading(g, x + 16, y + 28, "calc.rods", BLUE);
        place(rodBox, x + 16, y + 29, "calc.rods", "%", g);
        int ry = y + 46;
        // ρ is in dollars, since it is shown as ρ·β·1e5 pcm and as "$". At 1 $ or more the view
        // switches to prompt. For example, ρ = 0.5 with β = 0.0065 shows 325 pcm.
        boolean prompt = rho >= 1.0;
        // A positive period under 10 s is red, as is prompt. A positive period under 60 s is
        // yellow. Every other period, including negative or infinite ones, is green.
        boolean shortT = !prompt && t > 0 && t < 10;
        row(g, x + 16, ry, "ρ", f0(rho * beta * 100000) + " pcm  (" + f2(rho) + " $)", prompt ? RED : CHALK);
        row(g, x + 16, ry + 9, "k", String.format(java.util.Locale.ROOT, "%.5f", OperatorCalc.kEff(rho, beta)), CHALK);
        row(g, x + 16, ry + 18, "T",
                prompt ? tr("calc.prompt") : period((float) t),
                prompt || shortT ? RED : (t > 0 && t < 60 ? YELLOW : GREEN));
        // SUR = 26.06 / T; T = 26.06 s gives 1.00 dpm. The guard avoids dividing by zero or by
        // infinity.
        row(g, x + 16, ry + 27, "SUR", f2(Double.isFinite(t) && t != 0 ? 26.06 / t : 0) + " dpm", CHALK);
        if (shortT || prompt) {
            small(g, tr("calc.trip"), x + 16, ry + 37, RED);
        }

        // --- Restart after … hours: the xenon yardstick ---
        double h = Math.max(0, num(hoursBox, 8));
        double xeNow = OperatorCalc.xenonAfter(e, 101, 32, 0, 48);
        double xeThen = OperatorCalc.xenonAfter(e, 101, 32, h, 48);
        // A positive margin shows "yes" in green, anything else "no" in red.
        double margin = OperatorCalc.restartMargin(e[133], xeNow, xeThen);
        double decay = OperatorCalc.decayHeat(h, e[91]);

        heading(g, x + 146, y + 28, "calc.after", PINK);
        place(hoursBox, x + 146, y + 29, "calc.after", "h", g);
        // The xenon change is scaled by β·1e5 the same way as ρ.
        row(g, x + 146, ry, "Xe", f0((xeThen - xeNow) * beta * 100000) + " pcm", CHALK);
        row(g, x + 146, ry + 9, tr("calc.restart"),
                margin > 0 ? tr("calc.yes") : tr("calc.no"),
                margin > 0 ? GREEN : RED);
        // The decay fraction is shown as a percent and multiplied by the rated thermal MW.
        row(g, x + 146, ry + 18, "Q", f2(decay * 100) + " %  " + f0(decay * CFG.ratedThermalMW) + " MW", CHALK);

        // --- Power to plant: the steam budget ---
        double p = Math.max(0, num(powerBox, 100) / 100.0);
        // Full-power steam is the turbine count times the generator maximum output from Config.
        double steamAtFull = (double) Config.TURBINES_PER_PLANT.get() * Config.GENERATOR_MAX_OUTPUT.get();
        double steam = OperatorCalc.steamAt(p, steamAtFull, 2.0);

        heading(g, x + 16, y + 108, "calc.power", YELLOW);
        place(powerBox, x + 16, y + 109, "calc.power", "%", g);
        int py = y + 126;
        row(g, x + 16, py, tr("calc.steam"), f0(steam) + " mB/s", CHALK);
        // Feed water is the steam rate divided by the configured steam-per-water ratio.
        row(g, x + 16, py + 9, tr("calc.water"), f0(steam / Config.STEAM_PER_WATER.get()) + " mB/s", CHALK);
        row(g, x + 16, py + 18, tr("calc.turbines"),
                String.valueOf(OperatorCalc.turbinesFor(steam, Config.TURBINE_MAX_STEAM.get())), CHALK);

        // --- Rod limit for a 10 s period: how deep may we go? ---
        double maxRho = OperatorCalc.maxReactivityForPeriod(10.0, groups, CFG.lambda, gen);
        heading(g, x + 146, y + 108, "calc.limit", GREEN);
        small(g, "T > " + f0(10.0) + " s  →  ρ < " + f0(maxRho * beta * 100000) + " pcm ("
                + f2(maxRho) + " $)", x + 146, py, CHALK);
        int hy = py + 10;
        // Wrapped at 160 unscaled units, which is 120 screen pixels at 0.75 scale.
        for (var line : font.split(Component.literal(tr("calc.hint")), 160)) {
            g.pose().pushPose();
            g.pose().translate(x + 146, hy, 0);
            g.pose().scale(0.75f, 0.75f, 1f);
            g.drawString(font, line, 0, 0, DIM, false);
            g.pose().popPose();
            hy += 8;
        }
    }

    /**
     * Every key is prefixed with gui.goingnuclear.physics.
     */
    private String tr(String key) {
        return Component.translatable("gui.goingnuclear.physics." + key).getString();
    }

    // ---- Chalk widgets ----

    private class ChalkTab extends AbstractWidget {
        /**
         * Clicking a tab sets the outer calc to this flag. The open tab renders yellow and
         * underlined, a hovered tab chalk white, and the other dim.
         */
        private final boolean calcTab;

        ChalkTab(int x, int y, int w, int h, Component label, boolean calcTab) {
            super(x, y, w, h, label);
            this.calcTab = calcTab;
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            PhysicsDeskScreen s = PhysicsDeskScreen.this;
            s.calc = calcTab;
            s.updateVisibility();
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            PhysicsDeskScreen s = PhysicsDeskScreen.this;
            boolean open = s.calc == calcTab;
            int c = open ? YELLOW : (isHoveredOrFocused() ? CHALK : DIM);
            // Centres the label using x + (width - text width) / 2.
            g.drawString(s.font, getMessage(), getX() + (width - s.font.width(getMessage())) / 2, getY() + 2, c, false);
            if (open) chalkLine(g, getX(), getY() + 11, getX() + width, c);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) {
            defaultButtonNarrationText(out);
        }
    }

    private void place(EditBox b, int hx, int hy, String key, String unit, GuiGraphics g) {
        // The field sits 6 px right of its heading text. The unit goes 36 px past the field's x,
        // just beyond its 34 px width.
        int bx = hx + font.width(tr(key)) + 6;
        b.setX(bx);
        b.setY(hy);
        small(g, unit, bx + 36, hy + 2, DIM);
    }

    private void heading(GuiGraphics g, int x, int y, String key, int color) {
        g.drawString(font, tr(key), x, y, color, false);
        // Each heading is underlined 118 px wide.
        chalkLine(g, x, y + 10, x + 118, color);
    }

    /** Register a hoverable label. */
    private void hover(String label, int x, int y) {
        // The hit box is 85 px wide and 10 px tall, starting one pixel above the text. When boxes
        // overlap, the label drawn last wins, because hov is overwritten.
        if (mx >= x && mx < x + 85 && my >= y - 1 && my < y + 9) hov = label;
    }

    /** Lang key for a chalk label ("β", "rods", …). */
    private static String symKey(String l) {
        // Symbols map explicitly; "p" becomes pressure so it does not collide with "P", which
        // lower-cases to p. Other labels are lower-cased with spaces turned to underscores, so "Xe
        // peak" becomes xe_peak.
        String k = switch (l) {
            case "β" -> "beta";
            case "Λ" -> "lambda";
            case "ρ" -> "rho";
            case "p" -> "pressure";
            default -> l.toLowerCase(java.util.Locale.ROOT).replace(' ', '_');
        };
        return "gui.goingnuclear.physics.sym." + k;
    }

    /** Pixel width of a small-scaled string. */
    private int sw(String t) { return Math.round(font.width(t) * 0.75f); }

    private void row(GuiGraphics g, int x, int y, String label, String val, int color) {
        hover(label, x, y);
        small(g, label, x, y, DIM);
        // Values start at least 30 px after the label, or at the label width plus 5 for longer
        // labels.
        small(g, val, x + Math.max(30, sw(label) + 5), y, color);
    }

    private void column(GuiGraphics g, int x, int y, String key, int color, String[][] rows) {
        g.drawString(font, Component.translatable("gui.goingnuclear.physics." + key), x, y, color, false);
        chalkLine(g, x, y + 10, x + 70, color);
        int lw = 0;
        // lw is the widest label, so every "=" in the column lines up.
        for (String[] r : rows) lw = Math.max(lw, sw(r[0]));
        for (int i = 0; i < rows.length; i++) {
            int ry = y + 14 + i * 10;
            hover(rows[i][0], x, ry);
            small(g, rows[i][0], x, ry, DIM);
            small(g, "= " + rows[i][1], x + lw + 4, ry, CHALK);
        }
    }

    /** Chalk-textured baseline: every few pixels has a tooth or a gap. */
    private static void chalkLine(GuiGraphics g, int x0, int y, int x1, int color) {
        for (int x = x0; x < x1; x++) {
            // When x is a multiple of 5 the pixel drops one row; when x is a multiple of 11 it is
            // skipped. Masking with 0xCC lowers an opaque colour's alpha to 0xCC.
            int j = ((x * 7) % 5 == 0) ? 1 : 0;
            if ((x * 13) % 11 != 0) {
                g.fill(x, y + j, x + 1, y + j + 1, (color & 0xCCFFFFFF));
            }
        }
    }

    private void graph(GuiGraphics g, int x, int y, int w, int h, ReactorSnapshot s) {
        g.fill(x, y + h, x + w, y + h + 1, DIM);
        g.fill(x, y, x + 1, y + h + 1, DIM);
        small(g, Component.translatable("gui.goingnuclear.physics.graph").getString(), x + 4, y - 9, CHALK);
        // Power is scaled against the channel count (at least 1) and temperature against 1800,
        // both on the same axes.
        plot(g, x + 1, y, w - 1, h, menu.histPower, Math.max(1f, s.channels()), YELLOW);
        plot(g, x + 1, y, w - 1, h, menu.histTemp, 1800f, PINK);
        small(g, "-60 s", x, y + h + 3, DIM);
        small(g, "0", x + w - 4, y + h + 3, DIM);
    }

    private static void plot(GuiGraphics g, int x, int y, int w, int h, float[] data, float max, int color) {
        int n = data.length; // oldest first, newest last
        int prev = -1;
        for (int px = 0; px < w; px++) {
            // Linearly resamples n samples across w columns. With w = 247 and n = 61, column 123
            // gives t = 123/246·60 = 30, so sample 30.
            float t = (float) px / (w - 1) * (n - 1);
            int i = (int) t;
            float f = t - i;
            float v = i + 1 < n ? data[i] * (1 - f) + data[i + 1] * f : data[i];
            // Values map to 0..h-2 rows up from the bottom; the clamp keeps out-of-range values
            // inside the box.
            int py = y + h - 1 - Math.round(Mth.clamp(v / max, 0f, 1f) * (h - 2));
            int from = prev < 0 ? py : prev;
            if ((px * 5) % 17 != 0) { // chalk lines have gaps
                // Each column fills from the previous y to the current y, so steep changes stay
                // joined. Columns that are multiples of 17 are skipped, but prev still advances
                // across them.
                g.fill(x + px, Math.min(from, py), x + px + 1, Math.max(from, py) + 2, color);
            }
            prev = py;
        }
    }

    private void small(GuiGraphics g, String text, int x, int y, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        // All small text is drawn at 0.75 scale by pushing a pose, so callers pass unscaled
        // coordinates.
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    private void center(GuiGraphics g, String text, int cx, int y, int color) {
        g.drawString(font, text, cx - font.width(text) / 2, y, color, false);
    }

    private static float sur(float period) {
        // Uses the same 26.06 constant as the CALC tab. Periods within ±0.01 s give 0 instead of a
        // huge rate.
        return Math.abs(period) > 0.01f ? 26.06f / period : 0f;
    }

    private static String period(float p) {
        // Non-finite values, magnitudes above 9999 s, and magnitudes below 0.01 s all print as ∞.
        if (!Float.isFinite(p) || Math.abs(p) > 9999f || Math.abs(p) < 0.01f) return "∞";
        return f0(p) + " s";
    }

    /**
     * The ROOT locale keeps the decimal point a dot whatever the client language.
     */
    private static String f0(double v) { return String.format(java.util.Locale.ROOT, "%.0f", v); }
    private static String f1(double v) { return String.format(java.util.Locale.ROOT, "%.1f", v); }
    private static String f2(double v) { return String.format(java.util.Locale.ROOT, "%.2f", v); }
}
