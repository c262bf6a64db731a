// Stand-in for Minecraft: the sound set of a block (named only; sounds are not played by the stand-in).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");
    public static final SoundType MUD_BRICKS = new SoundType("mud_bricks");
    public static final SoundType NETHERITE_BLOCK = new SoundType("netherite_block");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType WOOD = new SoundType("wood");

    private final String name;

    public SoundType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
