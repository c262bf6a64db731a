package com.example.goingnuclear.machine;

import com.example.goingnuclear.hazard.Contamination;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A plain machine block: one block entity type, an optional server-side ticker and a fixed shape.
 * It has no block-state properties of its own. A {@link Spillable} block entity spills its
 * radioactive contents as contamination when the block is removed.
 */
public class MachineBlock<T extends BlockEntity> extends BaseEntityBlock {

    /**
     * The type is read only when a block entity is made, so it may be registered after the block.
     */
    private final Supplier<BlockEntityType<T>> type;
    @Nullable
    private final BlockEntityTicker<T> ticker;
    private final VoxelShape shape;

    public MachineBlock(Properties props, Supplier<BlockEntityType<T>> type,
                        @Nullable BlockEntityTicker<T> ticker, VoxelShape shape) {
        super(props);
        this.type = type;
        this.ticker = ticker;
        this.shape = shape;
    }

    /**
     * With no properties or fields to encode, the codec returns this same instance.
     */
    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return MapCodec.unit(this); }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Rendered from the block model; BaseEntityBlock would otherwise render nothing.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed block gets a new entity of the given type.
        return type.get().create(pos, state);
    }

    /**
     * createTickerHelper returns null when the asked type is not this block's own.
     */
    @Nullable
    @Override
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<E> type) {
        // Ticks on the server only, and only the block entity of this block's type.
        return level.isClientSide || ticker == null ? null : createTickerHelper(type, this.type.get(), ticker);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Spills only when the block is really replaced, not on a state change, and only on the
        // server; Contamination.spill ignores amounts under 125 mB.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof Spillable spillable)
            Contamination.spill(server, pos, spillable.radioactiveVolume());
        // super removes the block entity when the block changes, so the spill has to read it
        // first.
        super.onRemove(state, level, pos, newState, moved);
    }
}
