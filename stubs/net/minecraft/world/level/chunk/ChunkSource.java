// Stand-in for Minecraft: hands out a level's chunks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) { this.level = level; }

    /** The chunk if it is loaded; every chunk of the stand-in is, as the blocks are all in memory. */
    public LevelChunk getChunkNow(int x, int z) { return level.getChunk(x, z); }

    public ChunkGenerator getGenerator() { return level.getGenerator(); }
}
