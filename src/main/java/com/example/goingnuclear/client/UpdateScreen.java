/*
 * Draws a centred update card over a translucent dark fill, so the world stays visible behind it.
 * The card shows the found version with Download, Later and Skip buttons and does not pause the
 * game. Download opens the file URL, while Skip stores the version in the config so UpdateChecker
 * will not offer it again.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.Config;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Centered translucent popup: update notice with Download / Later / Skip-this-version. */
public class UpdateScreen extends Screen {
    private static final int W = 240, H = 104;
    private final String version, url;

    public UpdateScreen(String version, String url) {
        super(Component.translatable("update.goingnuclear.title"));
        this.version = version;
        this.url = url;
    }

    @Override
    protected void init() {
        // Three 72-wide buttons with 4-pixel gaps sit at x+8, x+84 and x+160, ending 8 pixels
        // inside the 240-wide card; y+H-28 leaves 8 pixels below the 20-high row.
        int x = (this.width - W) / 2, y = (this.height - H) / 2, bw = 72;
        addRenderableWidget(Button.builder(Component.translatable("update.goingnuclear.download"),
                b -> { Util.getPlatform().openUri(url); onClose(); })
                .bounds(x + 8, y + H - 28, bw, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("update.goingnuclear.later"),
                b -> onClose())
                .bounds(x + 12 + bw, y + H - 28, bw, 20).build());
        // Saving writes the skipped version to the config file, so the choice persists across
        // restarts.
        addRenderableWidget(Button.builder(Component.translatable("update.goingnuclear.skip"),
                b -> { Config.SKIPPED_UPDATE.set(version); Config.SKIPPED_UPDATE.save(); onClose(); })
                .bounds(x + 16 + bw * 2, y + H - 28, bw, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial); // dims the screen behind
        int x = (this.width - W) / 2, y = (this.height - H) / 2;
        g.fill(x - 1, y - 1, x + W + 1, y + H + 1, 0xFF3B2A18); // border
        g.fill(x, y, x + W, y + H, 0xFFD7AA5E); // card
        g.fill(x + 2, y + 2, x + W - 2, y + H - 2, 0xF0141A16); // body
        g.fill(x + 2, y + 2, x + W - 2, y + 16, 0xFF6B4A22); // header bar
        g.drawCenteredString(this.font, this.title, this.width / 2, y + 5, 0xFFFFE6A8);
        g.drawCenteredString(this.font, Component.translatable("update.goingnuclear.toast", version),
                this.width / 2, y + 28, 0xFFFFFFFF);
        g.drawCenteredString(this.font, Component.translatable("update.goingnuclear.optional"),
                this.width / 2, y + 44, 0xFFA9B5A6);
        // The card fills above cover the widgets drawn by super.render, so they are drawn again
        // here on top of the card.
        for (Renderable w : this.renderables) w.render(g, mouseX, mouseY, partial);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        g.fill(0, 0, this.width, this.height, 0x88000000); // translucent, see world behind
    }

    /**
     * Returning false keeps a single-player world running behind the popup.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
