// Stand-in for Minecraft: GPU render state switches; the stand-in paints in 2D and has no depth buffer.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    /**
     * Does nothing here; the game's version turns GL depth testing on.
     */
    public static void enableDepthTest() {}

    public static void disableDepthTest() {}
}
