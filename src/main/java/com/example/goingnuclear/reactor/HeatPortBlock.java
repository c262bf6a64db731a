package com.example.goingnuclear.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Shell block through which the controller hands core heat to the block in front of it (every
 * outer side when the front points into the shell). It keeps no state of its own.
 */
public class HeatPortBlock extends Block implements ReactorPart {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public HeatPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> bld) {
        bld.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Faces the placing player, who builds the wall from outside, so the front points out of
        // the shell.
        return defaultBlockState().setValue(FACING, ctx.getNearestLookingDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState st, Rotation rot) {
        // Rotates the front with the block when a structure is placed rotated.
        return st.setValue(FACING, rot.rotate(st.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState st, Mirror mirror) {
        // Mirroring is done as the rotation that mirror maps the current front to.
        return st.rotate(mirror.getRotation(st.getValue(FACING)));
    }

    @Override
    public void animateTick(BlockState st, Level level, BlockPos pos, RandomSource random) {
        // animateTick runs only on the client, so this adds effects and changes nothing.
        ReactorEffects.structure(level, pos, random);
    }
}
