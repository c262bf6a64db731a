// Stand-in for Minecraft: a 16-high slice of a chunk; it keeps the biomes of its 4x4x4 cells.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class LevelChunkSection {
    private final PalettedContainer<Holder<Biome>> biomes = new PalettedContainer<>(4);

    public PalettedContainerRO<Holder<Biome>> getBiomes() { return biomes; }
}
