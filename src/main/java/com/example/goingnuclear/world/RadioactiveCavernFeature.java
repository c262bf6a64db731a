/*
 * Carves an irregular ellipsoid cavity deep underground, turns part of its exposed stone into
 * uranium ore, scatters contamination blocks on its floor and repaints the nearby biome cells.
 * place gates generation on the config toggle and a per-chunk roll, then generate runs three
 * passes in order: ore placement needs the air that carving leaves, and floor patches need solid
 * ground under air. All blocks are written with client updates only.
 */
package com.example.goingnuclear.world;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A small, irregular radioactive cave: a carved cavity with uranium veins in
 * its walls and contamination on the floor.
 */
public class RadioactiveCavernFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Biome painted by setBiome. If it is not registered, that step is skipped.
     */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("goingnuclear", "radioactive_caverns"));

    public RadioactiveCavernFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!Config.ORE_ENABLED.get()) {
            return false;
        }
        // The roll passes when below the configured chance, so a chance of 0.1 generates in about
        // 10% of calls.
        if (ctx.random().nextDouble() >= Config.CAVERN_CHANCE_PER_CHUNK.get()) {
            return false;
        }
        return generate(ctx.level(), ctx.origin(), ctx.random());
    }

    /** Returns true if any ore was placed in the cavern walls. */
    public static boolean generate(WorldGenLevel lvl, BlockPos origin, RandomSource rnd) {
        // In a world whose bottom is -64, minY is -52, so the centre Y falls between -52 and -8.
        int minY = Math.max(lvl.getMinBuildHeight() + 8, -52);
        int maxY = -8;
        int cy = minY + rnd.nextInt(maxY - minY + 1);
        int cx = origin.getX() + 8;
        int cz = origin.getZ() + 8;

        // Horizontal radii are 9–14 and the vertical radius 5–8.
        double rx = 9 + rnd.nextInt(6);
        double ry = 5 + rnd.nextInt(4);
        double rz = 9 + rnd.nextInt(6);
        // A random phase of roughly 0 to 2π shifts the wobble pattern for each cavern.
        double phase = rnd.nextDouble() * 6.28;

        // 1. Carving the cavity (an ellipsoid distorted by a sine wobble gives irregular shapes).
        for (int x = (int) -rx - 2; x <= rx + 2; x++) {
            for (int y = (int) -ry - 2; y <= ry + 2; y++) {
                for (int z = (int) -rz - 2; z <= rz + 2; z++) {
                    double wobble = 1.0 + 0.18 * Math.sin(x * 0.7 + phase) * Math.cos(z * 0.6 - phase) + 0.10 * Math.sin(y * 1.3 + x * 0.4);
                    double d = (x * x) / (rx * rx) + (y * y) / (ry * ry) + (z * z) / (rz * rz);
                    // A point on the X axis at distance rx has d=1 and is kept only where the
                    // wobble is at most 1.
                    if (d * wobble > 1.0) {
                        continue;
                    }
                    BlockPos p = new BlockPos(cx + x, cy + y, cz + z);
                    BlockState s = lvl.getBlockState(p);
                    // Bedrock and any block holding fluid are left in place.
                    if (s.is(Blocks.BEDROCK) || !s.getFluidState().isEmpty()) {
                        continue;
                    }
                    // Only natural terrain is cleared. Other blocks inside the shape survive.
                    if (s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(BlockTags.DIRT) || s.is(Blocks.GRAVEL)
                            || s.is(Blocks.TUFF) || s.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES) || s.is(BlockTags.STONE_ORE_REPLACEABLES)) {
                        lvl.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }

        // 2. Ore spreads into the cavern walls.
        int ores = 0;
        // One block wider than the carving, so wall blocks just past its edge are reached.
        for (int x = (int) -rx - 3; x <= rx + 3; x++) {
            for (int y = (int) -ry - 3; y <= ry + 3; y++) {
                for (int z = (int) -rz - 3; z <= rz + 3; z++) {
                    BlockPos p = new BlockPos(cx + x, cy + y, cz + z);
                    BlockState s = lvl.getBlockState(p);
                    boolean stone = s.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES) || s.is(BlockTags.STONE_ORE_REPLACEABLES);
                    if (!stone) {
                        continue;
                    }
                    boolean touchesAir = false;
                    // Any adjacent air counts, including air from caves that were already there.
                    for (BlockPos n : new BlockPos[]{p.above(), p.below(), p.north(), p.south(), p.east(), p.west()}) {
                        touchesAir |= lvl.getBlockState(n).isAir();
                    }
                    // Each exposed wall block has a 20% chance. The ore variant follows whether it
                    // is deepslate or stone.
                    if (touchesAir && rnd.nextFloat() < 0.20F) {
                        lvl.setBlock(p, (s.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES) ? ModBlocks.DEEPSLATE_URANIUM_ORE : ModBlocks.URANIUM_ORE).get().defaultBlockState(), Block.UPDATE_CLIENTS);
                        ores++;
                    }
                }
            }
        }

        // 3. Contamination patches on the floor of the cavern.
        for (int i = 0; i < 40; i++) {
            // Random column from -rx to rx.
            int x = rnd.nextInt((int) rx * 2 + 1) - (int) rx;
            int z = rnd.nextInt((int) rz * 2 + 1) - (int) rz;
            // Scans down from the top of the cavity and places contamination on the highest air
            // block resting on something solid. A column with no such block gets nothing.
            for (int y = (int) ry; y >= -ry; y--) {
                BlockPos p = new BlockPos(cx + x, cy + y, cz + z);
                if (lvl.getBlockState(p).isAir() && lvl.getBlockState(p.below()).isSolid()) {
                    lvl.setBlock(p, ModBlocks.CONTAMINATION.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                    break;
                }
            }
        }

        setBiome(lvl, cx, cy, cz, rx, ry, rz);
        // The result reflects ore only. Carving and contamination happen regardless.
        return ores > 0;
    }

    /** Marks the carved area as the radioactive_caverns biome. */
    private static void setBiome(WorldGenLevel lvl, int cx, int cy, int cz, double rx, double ry, double rz) {
        Holder<Biome> biome = lvl.registryAccess().registryOrThrow(Registries.BIOME).getHolder(BIOME).orElse(null);
        if (biome == null) {
            return;
        }
        // Biomes are stored per 4×4×4 block cell, so the loop steps by 4 over an ellipsoid 4
        // blocks larger than the cavity.
        for (int x = (int) -rx - 4; x <= rx + 4; x += 4) {
            for (int y = (int) -ry - 4; y <= ry + 4; y += 4) {
                for (int z = (int) -rz - 4; z <= rz + 4; z += 4) {
                    double d = (x * x) / ((rx + 4) * (rx + 4)) + (y * y) / ((ry + 4) * (ry + 4)) + (z * z) / ((rz + 4) * (rz + 4));
                    if (d > 1.0) {
                        continue;
                    }
                    BlockPos p = new BlockPos(cx + x, cy + y, cz + z);
                    ChunkAccess chunk = lvl.getChunk(p);
                    LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(p.getY()));
                    if (section.getBiomes() instanceof PalettedContainer<Holder<Biome>> container) {
                        // Local block coordinate divided by 4, giving 0–3: x=37 gives 37&15=5,
                        // then 5>>2=1.
                        container.getAndSetUnchecked((p.getX() & 15) >> 2, (p.getY() & 15) >> 2, (p.getZ() & 15) >> 2, biome);
                    }
                    // Marks the chunk unsaved so the direct biome write is persisted.
                    chunk.setUnsaved(true);
                }
            }
        }
    }
}
