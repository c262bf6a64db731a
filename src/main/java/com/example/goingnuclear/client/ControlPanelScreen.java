/*
 * Client screen for the control panel menu. renderBg draws from one texture sheet: the background,
 * a SCRAM button, three control buttons, five channel rows of two slots each, and bars for rods,
 * power and temperature. renderLabels writes the matching text from the menu's values. A left
 * click on SCRAM or a button sends a DeskActionPayload to the server with the menu's position and
 * an action code from ControlPanelBlockEntity. The click also sets a local pressed state, which
 * containerTick clears four ticks later.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.desk.ControlPanelMenu;
import com.example.goingnuclear.net.DeskActionPayload;
import com.example.goingnuclear.reactor.ControlPanelBlockEntity;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/** Control panel screen: SCRAM button, three control buttons, five signal channels (two slots each). */
public class ControlPanelScreen extends AbstractContainerScreen<ControlPanelMenu> {

    /**
     * 256×256 sheet: background at 0,0; SCRAM sprites at u 180 (v 0 unlit, v 36 lit); button
     * sprites at u 216 with v = state × 16.
     */
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("goingnuclear",
            "textures/gui/control_panel.png");

    /**
     * Top-left of the 34×34 SCRAM button, relative to the screen origin.
     */
    private static final int SCRAM_X = 9;
    private static final int SCRAM_Y = 28;

    /**
     * BTN_Y, BTN_ACTION and BTN_LABEL are matched by index, and the loops assume exactly three
     * entries.
     */
    private static final int BTN_X = 50;
    private static final int[] BTN_Y = {22, 38, 54};
    private static final int[] BTN_ACTION = {ControlPanelBlockEntity.ACTION_RODS_IN, ControlPanelBlockEntity.ACTION_RODS_OUT,
            ControlPanelBlockEntity.ACTION_RESET};
    private static final String[] BTN_LABEL = {"rods_in", "rods_out", "reset"};

    /**
     * Channel row c uses menu slots 2c and 2c+1.
     */
    private static final String[] CHANNEL = {"scram", "rods_in", "rods_out", "alarm", "power"};

    /** Local press feedback: a clicked button stays down for a few ticks, then springs back (99 means SCRAM). */
    private int pressed = -1;
    /**
     * Ticks left before pressed resets; press sets it to 4.
     */
    private int pressTicks;

    public ControlPanelScreen(ControlPanelMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        // Tall enough for five channel rows above the player inventory, whose label sits at y 161.
        this.imageHeight = 252;
        this.titleLabelX = 8;
        this.titleLabelY = 5;
        this.inventoryLabelY = 161;
    }

    /**
     * Prefixes the key with gui.goingnuclear.panel.
     */
    private static Component tr(String key) {
        return Component.translatable("gui.goingnuclear.panel." + key);
    }

    @Override
    protected void containerTick() {
        // Counts down only while positive, and clears pressed on the tick that reaches zero.
        if (pressTicks > 0 && --pressTicks == 0) {
            pressed = -1;
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        g.blit(TEX, x, y, 0, 0, imageWidth, imageHeight, 256, 256);

        // Lit from the server's scrammed flag or from a local SCRAM press, so the light shows at
        // once before the menu updates.
        boolean lit = menu.scrammed() || pressed == 99;
        g.blit(TEX, x + SCRAM_X, y + SCRAM_Y, 180, lit ? 36 : 0, 34, 34, 256, 256);

        for (int i = 0; i < 3; i++) {
            boolean hover = in(mouseX, mouseY, x + BTN_X, y + BTN_Y[i], 22, 14);
            // Sprite state priority: pressed (2) over hover (1) over idle (0).
            int st = pressed == i ? 2 : hover ? 1 : 0;
            g.blit(TEX, x + BTN_X, y + BTN_Y[i], 216, st * 16, 22, 14, 256, 256);
        }

        for (int c = 0; c < 5; c++) {
            // Rows are 18 px apart from y 76. The first three channels are tinted green and the
            // last two amber.
            int ry = y + 76 + c * 18;
            boolean rowHot = in(mouseX, mouseY, x + 6, ry - 1, imageWidth - 12, 18);
            int col = c < 3 ? 0x8FE08F : 0xFFC870;
            if (rowHot) {
                // 0x22 alpha gives a faint row highlight in the channel colour.
                g.fill(x + 6, ry - 2, x + imageWidth - 6, ry + 18, 0x22000000 | col);
            }
            for (int k = 0; k < 2; k++) {
                // Slot frames sit one pixel left of and above the item positions 124 and 144, at y
                // ry - 1.
                int sx = x + (k == 0 ? 124 : 144) - 1, sy = ry - 1;
                // Assumes the menu's first ten slots are the channel slots, in row then column
                // order.
                boolean full = !menu.slots.get(c * 2 + k).getItem().isEmpty();
                boolean hot = in(mouseX, mouseY, sx, sy, 18, 18);
                // Border alpha: 0xDD when hovered, 0xAA when holding an item, otherwise 0x55.
                g.fill(sx - 1, sy - 1, sx + 19, sy + 19,
                        (hot ? 0xDD000000 : full ? 0xAA000000 : 0x55000000) | col);
                g.fill(sx, sy, sx + 18, sy + 18, 0xFF373737);
                g.fill(sx + 1, sy + 1, sx + 18, sy + 18, 0xFFFFFFFF);
                g.fill(sx + 1, sy + 1, sx + 17, sy + 17, hot ? 0xFFA8A8A8 : 0xFF8B8B8B);
            }
        }

        // Rods are a 0 to 100 percentage and power a fraction, where 1.0 is 100 %. Power turns red
        // above 1.05. Temperature scales against 1800 and turns red above 680: 900 fills half the
        // bar (44 px) and is red.
        bar(g, x + 77, y + 24, menu.rods() / 100f, 0xFF6FD2FF);
        bar(g, x + 77, y + 39, Math.min(1f, menu.power()), menu.power() > 1.05f ? 0xFFD9392B : 0xFF6BFF8F);
        bar(g, x + 77, y + 54, Math.min(1f, menu.temperature() / 1800f),
                menu.temperature() > 680 ? 0xFFD9392B : 0xFFFFB238);
    }

    /** Horizontal bar: filled to fraction f (clamped to 0..1) of its 88 pixel width. */
    private static void bar(GuiGraphics g, int x, int y, float f, int color) {
        int w = 88;
        // Width is round(88 × clamped f), so f = 0.25 draws 22 px and f = 1.7 draws 88.
        g.fill(x, y + 6, x + Math.round(w * Math.max(0f, Math.min(1f, f))), y + 9, color);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, this.title, titleLabelX, titleLabelY, 0xFF3A2C18, false);
        g.drawString(font, this.playerInventoryTitle, 8, inventoryLabelY, 0xFF404040, false);
        // Without a linked reactor, only the warning replaces the three readings. Button glyphs
        // and channel names are still drawn.
        if (!menu.linked()) {
            g.drawString(font, tr("no_reactor"), 78, 26, 0xFFD9392B, false);
        } else {
            g.drawString(font, tr("rods").copy().append(" " + menu.rods() + " %"), 78, 24, 0xFFB8E8FF, false);
            // Locale.ROOT keeps the number format the same in every client locale, and %% prints a
            // literal percent: power 1.0 shows " 100 %".
            g.drawString(font, tr("power").copy().append(String.format(Locale.ROOT, " %.0f %%", menu.power() * 100f)), 78, 39, 0xFFB8FFC8, false);
            g.drawString(font, tr("temperature").copy().append(" " + menu.temperature() + " °C"), 78, 54,
                    menu.alarm() ? 0xFFFF7A5C : 0xFFFFE0A0, false);
        }
        // The glyphs follow BTN order: rods in, rods out, reset.
        String[] arrows = {"▼", "▲", "R"};
        for (int i = 0; i < 3; i++) {
            g.drawCenteredString(font, arrows[i], BTN_X + 11, BTN_Y[i] + 3, 0xFF3A2C18);
        }
        for (int c = 0; c < 5; c++) {
            // Text y is the row y from renderBg plus 4, so labels line up with their slots.
            g.drawString(font, tr("channel." + CHANNEL[c]), 9, 76 + c * 18 + 4, c < 3 ? 0xFF8FE08F : 0xFFFFC870, false);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // super.render draws the background, slots and labels. The slot tooltip comes next, and
        // the custom tooltips are drawn last, on top.
        super.render(g, mouseX, mouseY, pt);
        renderTooltip(g, mouseX, mouseY);
        if (in(mouseX, mouseY, leftPos + SCRAM_X, topPos + SCRAM_Y, 34, 34)) {
            g.renderTooltip(font, tr("scram_tip"), mouseX, mouseY);
        }
        for (int i = 0; i < 3; i++) {
            if (in(mouseX, mouseY, leftPos + BTN_X, topPos + BTN_Y[i], 22, 14)) {
                g.renderTooltip(font, tr(BTN_LABEL[i]), mouseX, mouseY);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button counts. Returning true stops the click from also reaching the slots
        // through super.
        if (button == 0 && in(mx, my, leftPos + SCRAM_X, topPos + SCRAM_Y, 34, 34)) {
            send(ControlPanelBlockEntity.ACTION_SCRAM);
            press(99);
            return true;
        }
        for (int i = 0; i < 3; i++) {
            if (button == 0 && in(mx, my, leftPos + BTN_X, topPos + BTN_Y[i], 22, 14)) {
                send(BTN_ACTION[i]);
                press(i);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    /**
     * 99 marks SCRAM: it plays the stone button click at pitch 0.6. The other buttons play the UI
     * click at pitch 1.0.
     */
    private void press(int which) {
        pressed = which;
        pressTicks = 4;
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                which == 99 ? SoundEvents.STONE_BUTTON_CLICK_ON
                        : SoundEvents.UI_BUTTON_CLICK.value(),
                which == 99 ? 0.6f : 1.0f));
    }

    private void send(int action) {
        // Sends the action code with the menu's block position; the third argument is always 0
        // here.
        PacketDistributor.sendToServer(new DeskActionPayload(menu.pos, action, 0));
    }

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        // The rectangle is half-open: x to x + w - 1 hit, x + w misses.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
