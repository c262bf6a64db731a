/*
 * Declares the reprocessing plant as a Create kinetic block with a fixed three-part shape, driven
 * along the vertical axis and backed by ReprocessingPlantBlockEntity. When the block is replaced
 * by a different block on the server, it asks its entity how much radioactive fluid it holds and
 * spills that amount as contamination if it reaches 125 mB, then lets normal removal proceed.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.hazard.Contamination;
import com.example.goingnuclear.machine.ShapeUtil;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Create-powered reprocessing plant. When broken it spills its radioactive
 * contents.
 */
public class ReprocessingPlantBlock extends KineticBlock implements IBE<ReprocessingPlantBlockEntity> {

    /** Base slab, narrower middle section, top slab. */
    public static final VoxelShape SHAPE = ShapeUtil.union(
            new double[] {0, 0, 0, 16, 4, 16},
            new double[] {1, 4, 1, 15, 12, 15},
            new double[] {0, 12, 0, 16, 16, 16});

    public ReprocessingPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // The rotation axis is vertical, so the plant turns with shafts running up and down.
        return Direction.Axis.Y;
    }

    /** Takes a shaft from above or below. */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Only the top and bottom faces connect to shafts; side faces never do.
        return face.getAxis() == Direction.Axis.Y;
    }

    @Override
    public Class<ReprocessingPlantBlockEntity> getBlockEntityClass() {
        return ReprocessingPlantBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ReprocessingPlantBlockEntity> getBlockEntityType() {
        return ModBlockEntities.REPROCESSING_PLANT.get();
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The spill happens only when the block changes to a different block, not on a state
        // change of the same block, and only on the server with a plant entity still present.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof ReprocessingPlantBlockEntity plant) {
            int mb = plant.radioactiveVolume();
            // Below 125 mB nothing is spilled; for example, 100 mB of held fluid causes no
            // contamination.
            if (mb >= 125) {
                Contamination.spill(server, pos, mb);
            }
        }
        // The entity is read before the super call, because vanilla removal discards the block
        // entity once the block changes.
        super.onRemove(state, level, pos, newState, moved);
    }
}
