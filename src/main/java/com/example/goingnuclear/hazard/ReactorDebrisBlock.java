/*
 * A decorative block with a low box outline; its random display ticks give off client-side smoke
 * and, more rarely, a small flame.
 */
package com.example.goingnuclear.hazard;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Low pile of reactor debris that smokes and now and then shows a small flame. */
public class ReactorDebrisBlock extends Block {

    /**
     * Measured in sixteenths of a block, the box is nearly full width and 6 pixels (0.375) tall,
     * so both particle heights below start just above its top.
     */
    private static final VoxelShape SHAPE = Block.box(0.5, 0.0, 1.0, 15.5, 6.0, 15.0);

    public ReactorDebrisBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // There is a 1 in 4 chance per display tick of smoke, placed within the middle 60% of the
        // block and drifting slowly upward.
        if (random.nextInt(4) == 0) {
            level.addParticle(ParticleTypes.SMOKE,
                    pos.getX() + 0.2 + random.nextDouble() * 0.6,
                    pos.getY() + 0.45,
                    pos.getZ() + 0.2 + random.nextDouble() * 0.6,
                    0.0, 0.02, 0.0);
        }
        // There is a 1 in 25 chance per display tick of a single flame at the centre.
        if (random.nextInt(25) == 0) {
            level.addParticle(ParticleTypes.SMALL_FLAME,
                    pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5, 0.0, 0.01, 0.0);
        }
    }
}
