// Stand-in for Minecraft: the in-game HUD, drawn as layers (NeoForge adds mods' layers to them).
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class Gui {
    private final LayeredDraw layers = new LayeredDraw();

    /** The HUD layers, bottom first; RegisterGuiLayersEvent adds to them. */
    public LayeredDraw layers() { return layers; }

    public void render(GuiGraphics g, DeltaTracker delta) {
        layers.render(g, delta);
    }
}
