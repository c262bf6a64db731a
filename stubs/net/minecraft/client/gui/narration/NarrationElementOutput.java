// Stand-in for Minecraft: where a widget puts what the narrator says; the stand-in does not narrate.
package net.minecraft.client.gui.narration;

/**
 * No methods, unlike the game's add and nest.
 */
public interface NarrationElementOutput {
}
