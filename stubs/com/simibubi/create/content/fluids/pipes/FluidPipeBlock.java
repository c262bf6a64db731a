// Stand-in for Create: a fluid pipe that connects to pipes and fluid holders around it.
package com.simibubi.create.content.fluids.pipes;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.neoforged.neoforge.capabilities.Capabilities;

public class FluidPipeBlock extends PipeBlock {

    public FluidPipeBlock(Properties properties) {
        super(properties);
        BlockState state = defaultBlockState();
        for (Direction d : Direction.values())
            state = state.setValue(PROPERTY_BY_DIRECTION.get(d), false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // There is no waterlogged property here, unlike Create's fluid pipe, which can hold water.
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
        super.createBlockStateDefinition(builder);
    }

    /**
     * Opens every side (but {@code ignore}) toward a pipe or fluid holder; a single opening gets its
     * opposite end too, and a pipe with none runs straight along {@code preferredDirection}.
     */
    public BlockState updateBlockState(BlockState state, Direction preferredDirection, @Nullable Direction ignore,
                                       BlockGetter world, BlockPos pos) {
        Direction open = null;
        int count = 0;
        for (Direction d : Direction.values()) {
            if (d != ignore)
                state = state.setValue(PROPERTY_BY_DIRECTION.get(d), canConnectTo(world, pos.relative(d), d));
            if (state.getValue(PROPERTY_BY_DIRECTION.get(d))) {
                open = d;
                count++;
            }
        }
        if (count == 1)
            return state.setValue(PROPERTY_BY_DIRECTION.get(open.getOpposite()), true);
        if (count == 0)
            return state.setValue(PROPERTY_BY_DIRECTION.get(preferredDirection), true)
                    .setValue(PROPERTY_BY_DIRECTION.get(preferredDirection.getOpposite()), true);
        return state;
    }

    private static boolean canConnectTo(BlockGetter world, BlockPos neighbour, Direction direction) {
        // Only neighbouring pipes and fluid handlers connect here, while Create's pipes also join
        // vanilla blocks that give fluid without a handler.
        if (world.getBlockState(neighbour).getBlock() instanceof FluidPipeBlock)
            return true;
        return world instanceof Level level
                && level.getCapability(Capabilities.FluidHandler.BLOCK, neighbour, direction.getOpposite()) != null;
    }
}
