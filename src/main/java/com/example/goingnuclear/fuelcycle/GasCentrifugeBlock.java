/*
 * Handles a Create kinetic centrifuge stage that rotates on the Y axis and has shafts on its top
 * and bottom faces. Stages can therefore stack and pass rotation vertically. The outline is a
 * fixed union of four boxes. When the block is really removed on the server, it spills
 * contamination sized by the radioactive fluid it holds, if that is at least 125 mB.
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

public class GasCentrifugeBlock extends KineticBlock implements IBE<GasCentrifugeBlockEntity> {
    public static final VoxelShape SHAPE = ShapeUtil.union(
            new double[]{1, 0, 1, 15, 2, 15},
            new double[]{3, 2, 3, 13, 14, 13},
            new double[]{1, 14, 1, 15, 16, 15},
            new double[]{6, 0, 6, 10, 16, 10});

    public GasCentrifugeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter lvl, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Both vertical faces connect, so stacked stages form one driven shaft line.
        return face.getAxis() == Direction.Axis.Y;
    }

    @Override
    public Class<GasCentrifugeBlockEntity> getBlockEntityClass() {
        return GasCentrifugeBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends GasCentrifugeBlockEntity> getBlockEntityType() {
        return ModBlockEntities.GAS_CENTRIFUGE.get();
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Replacing the block with another state of the same block, such as a kinetic update, is
        // not a removal, so nothing spills.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof GasCentrifugeBlockEntity be) {
            // This reads this entity's own tanks. In a stack the process fluid lives in the bottom
            // stage's tanks, so an upper stage usually reports 0.
            int mb = be.radioactiveVolume();
            if (mb >= 125)
                Contamination.spill(serverLevel, pos, mb);
        }
        // The entity is read before the super call, which handles block entity removal.
        super.onRemove(state, level, pos, newState, moved);
    }
}
