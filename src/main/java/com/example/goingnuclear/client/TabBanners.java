package com.example.goingnuclear.client;

import com.example.goingnuclear.GoingNuclear;
import com.example.goingnuclear.TabSections;
import com.example.goingnuclear.mixin.CreativeScreenAccessor;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Section banners in the mod's creative tab: each section's banner sprite is drawn over its
 * row in the item grid, with the section name on a dark plate and an accent line in the
 * section's colour.
 */
public final class TabBanners {

    private TabBanners() {}

    public static void onRender(ScreenEvent.Render.Post ev) {
        if (!(ev.getScreen() instanceof CreativeModeInventoryScreen screen)) return;
        // A negative currentRow means no row position is known, so nothing is drawn.
        if (TabSections.currentRow < 0) return;
        if (CreativeScreenAccessor.goingnuclear$selectedTab() != GoingNuclear.MAIN_TAB.get()) return;
        GuiGraphics g = ev.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        int left = screen.getGuiLeft() + 8;
        int top = screen.getGuiTop() + 17;

        g.pose().pushPose();
        // Draw above the slot items.
        RenderSystem.enableDepthTest();
        g.pose().translate(left, top, 50);

        for (int i = 0; i < TabSections.SECTIONS.size(); i++) {
            // Banner rows are absolute within the tab; subtracting the scroll row gives the
            // position in the visible grid.
            int row = TabSections.bannerRow(i) - TabSections.currentRow;
            if (row < 0 || row > 4) continue; // outside the visible 5-row grid
            TabSections.Section s = TabSections.SECTIONS.get(i);
            // 18 pixels per slot row, the same as the 162-pixel width of nine slots.
            int y = row * 18;

            g.blitSprite(s.banner(), 0, y, 162, 18);

            Component title = Component.translatable("itemGroup.goingnuclear.section." + s.key());
            int width = font.width(title);
            // Dark plate behind the title, a colour line under it and the shadowed title text.
            g.fill(2, y + 3, width + 9, y + 15, 0xB0101418);
            g.fill(2, y + 14, width + 9, y + 15, s.color());
            g.drawString(font, title, 6, y + 5, s.color(), true);
        }

        // Depth testing is switched back off after drawing, so it does not carry over into later
        // screen rendering.
        RenderSystem.disableDepthTest();
        g.pose().popPose();
    }
}
