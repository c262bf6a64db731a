// Stand-in for Minecraft: a named render layer; nothing is drawn in it.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped");

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    public static RenderType solid() { return SOLID; }

    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }

    /**
     * Each call makes a new object here, while Minecraft caches one per texture.
     */
    public static RenderType armorCutoutNoCull(net.minecraft.resources.ResourceLocation texture) {
        return new RenderType("armor_cutout_no_cull[" + texture + "]");
    }

    @Override
    public String toString() { return name; }
}
