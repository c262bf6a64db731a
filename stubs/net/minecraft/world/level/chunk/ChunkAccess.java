// Stand-in for Minecraft: a 16x16 column of the level; a view over the level's own block storage.
package net.minecraft.world.level.chunk;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess implements BlockGetter {
    protected final Level level;
    protected final ChunkPos chunkPos;
    private final LevelChunkSection[] sections;
    private final Set<BlockPos> postProcessing = new HashSet<>();
    private boolean unsaved;

    protected ChunkAccess(Level level, ChunkPos pos) {
        this.level = level;
        this.chunkPos = pos;
        this.sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return chunkPos; }

    public LevelChunkSection getSection(int index) { return sections[index]; }

    public LevelChunkSection[] getSections() { return sections; }

    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }

    public boolean isUnsaved() { return unsaved; }

    /** Marks a block whose shape must be updated once the chunk is done. */
    public void markPosForPostprocessing(BlockPos pos) { postProcessing.add(pos.immutable()); }

    public Set<BlockPos> getPostProcessing() { return postProcessing; }

    /**
     * Reads through the level, so a position outside this chunk gives the level's block there;
     * Minecraft's chunk reads its own sections with coordinates taken modulo 16.
     */
    @Override
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(pos); }

    @Override
    public int getHeight() { return level.getHeight(); }

    @Override
    public int getMinBuildHeight() { return level.getMinBuildHeight(); }
}
