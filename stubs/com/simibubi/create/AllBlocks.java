// Stand-in for Create: the Create blocks the mod reads (the shaft), each made on first use.
package com.simibubi.create;

import java.util.function.Supplier;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AllBlocks {
    public static final BlockEntry<RotatedPillarKineticBlock> SHAFT = new BlockEntry<>(
            () -> new RotatedPillarKineticBlock(BlockBehaviour.Properties.of()) {
                @Override
                public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
                    return face.getAxis() == state.getValue(AXIS);
                }
            });

    public static final class BlockEntry<T extends Block> implements Supplier<T> {
        private final Supplier<T> factory;
        private T block;

        BlockEntry(Supplier<T> factory) {
            this.factory = factory;
        }

        @Override
        public synchronized T get() {
            if (block == null)
                block = factory.get();
            return block;
        }

        public BlockState getDefaultState() {
            return get().defaultBlockState();
        }
    }
}
