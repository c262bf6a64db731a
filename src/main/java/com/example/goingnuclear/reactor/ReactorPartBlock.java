/*
 * A plain reactor block with no state. Its only behaviour is the shared ambient effects: each
 * client animation tick hands off to ReactorEffects.structure, which shows them only when an
 * assembled reactor is within 10 blocks.
 */
package com.example.goingnuclear.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Plain structural component. Marker: a part of a reactor. */
public class ReactorPartBlock extends Block implements ReactorPart {
    public ReactorPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void animateTick(BlockState st, Level level, BlockPos pos, RandomSource random) {
        ReactorEffects.structure(level, pos, random);
    }
}
