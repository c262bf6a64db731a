// Stand-in for Minecraft: the stand-in's one generator, flat ground: bedrock, deepslate, stone, dirt, grass at y -1.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    public static final int MIN_Y = -64, HEIGHT = 384;

    /** The generated block at height y (the same in every column). */
    public BlockState getFlatState(int y) {
        if (y < MIN_Y || y >= 0) return Blocks.AIR.defaultBlockState();
        if (y == MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        if (y < -8) return Blocks.DEEPSLATE.defaultBlockState();
        if (y < -3) return Blocks.STONE.defaultBlockState();
        if (y < -1) return Blocks.DIRT.defaultBlockState();
        return Blocks.GRASS_BLOCK.defaultBlockState();
    }

    public int getSeaLevel() { return -63; }

    /**
     * Ignores x, z and random, as every column is the same; with WORLD_SURFACE the top grass at y
     * -1 gives 0.
     */
    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        for (int y = Math.min(0, level.getMaxBuildHeight()) - 1; y >= level.getMinBuildHeight(); y--)
            if (type.isOpaque().test(getFlatState(y))) return y + 1;
        return level.getMinBuildHeight();
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        BlockState[] col = new BlockState[level.getHeight()];
        for (int i = 0; i < col.length; i++) col[i] = getFlatState(level.getMinBuildHeight() + i);
        return new NoiseColumn(level.getMinBuildHeight(), col);
    }
}
