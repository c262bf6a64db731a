/*
 * Places one cluster of uranium ore when a chunk's roll succeeds. It walks at random from the
 * origin's X and Z at a random height, converting each replaceable stone or deepslate block it
 * steps on. Config bounds are ordered with min/max, so swapped settings still give a valid range.
 */
package com.example.goingnuclear.world;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A small cluster of uranium ore within the configured Y range, grown by a
 * random walk up to a configured number of blocks.
 */
public class UraniumVeinFeature extends Feature<NoneFeatureConfiguration> {

    public UraniumVeinFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!Config.ORE_ENABLED.get()) {
            return false;
        }

        WorldGenLevel lvl = ctx.level();
        RandomSource rnd = ctx.random();
        if (rnd.nextDouble() >= Config.ORE_CHANCE_PER_CHUNK.get()) {
            return false;
        }

        // The lower of the two Y settings, but not below the world floor. maxY is never below
        // minY.
        int minY = Math.max(lvl.getMinBuildHeight(), Math.min(Config.ORE_MIN_Y.get(), Config.ORE_MAX_Y.get()));
        int maxY = Math.max(minY, Math.max(Config.ORE_MIN_Y.get(), Config.ORE_MAX_Y.get()));
        int y = minY + rnd.nextInt(maxY - minY + 1);

        // The smaller size setting. maxSize is never below it, so nextInt gets a positive bound.
        int minSize = Math.min(Config.ORE_MIN_VEIN_SIZE.get(), Config.ORE_MAX_VEIN_SIZE.get());
        int maxSize = Math.max(minSize, Config.ORE_MAX_VEIN_SIZE.get());
        int size = minSize + rnd.nextInt(maxSize - minSize + 1);

        BlockPos pos = new BlockPos(ctx.origin().getX(), y, ctx.origin().getZ());
        int placed = 0;

        // The walk stops after size ores or 4×size steps, so a walk that strays into
        // non-replaceable rock still ends.
        for (int i = 0; i < size * 4 && placed < size; i++) {
            BlockState current = lvl.getBlockState(pos);
            if (current.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)) {
                lvl.setBlock(pos, ModBlocks.DEEPSLATE_URANIUM_ORE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                placed++;
            } else if (current.is(BlockTags.STONE_ORE_REPLACEABLES)) {
                lvl.setBlock(pos, ModBlocks.URANIUM_ORE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                placed++;
            }

            // Moves one block in one of the six directions whether or not a block was placed.
            pos = pos.relative(Direction.getRandom(rnd));
        }

        return placed > 0;
    }
}
