/*
 * Draws the nozzle link menu from flat colour fills rather than a texture: a framed grey body, a
 * dark inner panel, slot frames, a "+" between the slots and the first line of a hint. Slots with
 * index below 2 are frequency slots and get a coloured border: green when holding an item, amber
 * when empty. The remaining slots get a plain frame. renderLabels writes the title, frequency
 * caption and inventory title, and render adds slot tooltips.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.desk.NozzleLinkMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Nozzle frequency screen: frequency slots [+] item slot. */
public class NozzleLinkScreen extends AbstractContainerScreen<NozzleLinkMenu> {

    public NozzleLinkScreen(NozzleLinkMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.inventoryLabelY = 73;
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos;
        // Layered fills: dark outline, grey body, white top and left highlight, and a grey divider
        // under the title at y 13.
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xFF3B2A18);
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, 0xFFC6C6C6);
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + 2, 0xFFFFFFFF);
        g.fill(x + 1, y + 1, x + 2, y + imageHeight - 1, 0xFFFFFFFF);
        g.fill(x + 1, y + 13, x + imageWidth - 1, y + 14, 0xFF8B8B8B);
        // Dark panel: frequency slots + item slot
        g.fill(x + 6, y + 17, x + imageWidth - 6, y + 68, 0xFF2A3540);
        g.fill(x + 7, y + 18, x + imageWidth - 7, y + 67, 0xFF101820);
        for (Slot s : menu.slots) {
            // Relies on the menu adding its two frequency slots first.
            boolean freq = s.index < 2;
            boolean hot = isHovering(s.x, s.y, 16, 16, mx, my);
            // Slot x and y are the item position, so the 18 px frame starts one pixel up and left.
            slot(g, x + s.x - 1, y + s.y - 1, freq, hot, freq && s.hasItem());
        }
        int cx = x + imageWidth / 2;
        g.drawCenteredString(font, "+", cx, y + 34 + 4, 0xFFFFC870);
        // Hint text: only the first wrapped line is drawn
        FormattedCharSequence line =
                font.split(Component.translatable("gui.goingnuclear.nozzle_link.hint"), imageWidth - 24).iterator().hasNext()
                        ? font.split(Component.translatable("gui.goingnuclear.nozzle_link.hint"), imageWidth - 24).iterator().next()
                        : null;
        if (line != null) {
            g.drawCenteredString(font, line, cx, y + 56, 0xFF9CC8A8);
        }
    }

    private static void slot(GuiGraphics g, int x, int y, boolean freq, boolean hot, boolean full) {
        // Non-frequency slots skip the border fill, so this transparent value is never drawn.
        int border = freq ? (full ? 0xFF6BFF8F : 0xFFFFC870) : 0x00000000;
        if (freq) {
            // Puts alpha 0xCC (hovered) or 0x77 over the border RGB. A full, unhovered slot gives
            // 0x776BFF8F.
            g.fill(x - 2, y - 2, x + 20, y + 20, (hot ? 0xCC : 0x77) << 24 | (border & 0xFFFFFF));
        }
        // Dark top-left edge, white bottom-right edge, grey centre: an inset 18×18 slot.
        g.fill(x, y, x + 18, y + 18, 0xFF373737);
        g.fill(x + 1, y + 1, x + 18, y + 18, 0xFFFFFFFF);
        g.fill(x + 1, y + 1, x + 17, y + 17, hot ? 0xFFA8A8A8 : 0xFF8B8B8B);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, this.title, 8, 4, 0xFF404040, false);
        // Sits at y 22, inside the dark panel that starts at y 17.
        g.drawString(font, Component.translatable("gui.goingnuclear.nozzle_link.freq"), 8, 22, 0xFFFFC870, false);
        g.drawString(font, this.playerInventoryTitle, 8, inventoryLabelY, 0xFF404040, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Runs after super.render, so the tooltip draws over the slots and labels.
        this.renderTooltip(g, mx, my);
    }
}
