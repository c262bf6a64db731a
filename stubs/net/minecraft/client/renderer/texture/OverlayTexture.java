// Stand-in for Minecraft: the packed hurt/white overlay coordinates.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No red hurt tint, no white flash. */
    public static final int NO_OVERLAY = 10 << 16;
}
