// Stand-in for Minecraft: something a screen draws every frame.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface Renderable {
    void render(GuiGraphics g, int mouseX, int mouseY, float partialTick);
}
