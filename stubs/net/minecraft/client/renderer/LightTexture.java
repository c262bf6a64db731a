// Stand-in for Minecraft: packed block and sky light values.
package net.minecraft.client.renderer;

public class LightTexture {
    /** Block light 15 and sky light 15, packed. */
    public static final int FULL_BRIGHT = pack(15, 15);

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }
}
