/*
 * Makes a melt that spreads downward. Placing the block schedules a tick, and each tick turns the
 * current cell into cooled corium. When it is allowed to, the tick also writes a fresh corium one
 * block lower with its age raised by one, and that block's own placement schedules the next tick.
 * Age therefore counts the steps travelled. Living entities inside it are set alight and take lava
 * damage.
 */
package com.example.goingnuclear.hazard;

import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Fused reactor fuel. On each scheduled tick it cools in place and melts into
 * the block below, advancing one age step, until it reaches MAX_AGE, the
 * bottom of the world, or an unbreakable block.
 */
public class CoriumBlock extends Block {

    /**
     * A block placed at age 0 can move down 14 times, which leaves 15 cells of cooled corium from
     * its start downward; the age-14 block cools without melting.
     */
    public static final int MAX_AGE = 14;
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, MAX_AGE);

    public CoriumBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // This runs for every placement, including the aged copy written in tick, and that is what
        // keeps the chain stepping every 12 ticks.
        level.scheduleTick(pos, this, 12);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        BlockPos below = pos.below();
        BlockState belowState = level.getBlockState(below);
        // A negative destroy speed marks an unbreakable block; corium or cooled corium below is
        // skipped, so the melt never writes over itself.
        boolean melt = age < MAX_AGE && below.getY() > level.getMinBuildHeight()
                && belowState.getDestroySpeed(level, below) >= 0.0F
                && !belowState.is(ModBlocks.CORIUM.get())
                && !belowState.is(ModBlocks.COOLED_CORIUM.get());
        // The current cell cools even when melt is false, so a blocked or maxed-out step ends the
        // chain here.
        level.setBlock(pos, ModBlocks.COOLED_CORIUM.get().defaultBlockState(), Block.UPDATE_ALL);
        if (melt) {
            level.setBlock(below, defaultBlockState().setValue(AGE, age + 1), Block.UPDATE_ALL);
            level.levelEvent(2001, below, Block.getId(belowState));
        }
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (entity instanceof LivingEntity living) {
            living.igniteForSeconds(8.0F);
            living.hurt(level.damageSources().lava(), 4.0F);
        }
    }
}
