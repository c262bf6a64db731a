// Stand-in for NeoForge: client-side rendering hooks of an item.
package net.neoforged.neoforge.client.extensions.common;

public interface IClientItemExtensions {
    /** Drawn over the HUD while the item is worn on the head (first person). */
    default void renderHelmetOverlay(net.minecraft.world.item.ItemStack stack, net.minecraft.world.entity.player.Player player,
                                     net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.client.DeltaTracker deltaTracker) {
    }
}
