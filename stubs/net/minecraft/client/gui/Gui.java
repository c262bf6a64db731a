// Stand-in for Minecraft: the in-game HUD, drawn as layers (NeoForge adds mods' layers to them).
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class Gui {
    private final LayeredDraw layers = new LayeredDraw();

    /** The HUD layers, bottom first; RegisterGuiLayersEvent adds to them. */
    public LayeredDraw layers() { return layers; }

    /** The camera overlay (what the worn helmet draws, seen in first person), then the layers. */
    public void render(GuiGraphics g, DeltaTracker delta) {
        var player = net.minecraft.client.Minecraft.getInstance().player;
        var head = player == null ? net.minecraft.world.item.ItemStack.EMPTY : player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD);
        // No first-person check here, unlike the game.
        var ext = head.isEmpty() ? null : net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent.of(head.getItem());
        if (ext != null) ext.renderHelmetOverlay(head, player, g, delta);
        layers.render(g, delta);
    }
}
