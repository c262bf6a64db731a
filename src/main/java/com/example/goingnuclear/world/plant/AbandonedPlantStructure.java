/*
 * Decides whether an abandoned plant can spawn in a chunk, and with which random settings.
 * findGenerationPoint samples surface heights across a 41-block square anchored at the chunk's
 * minimum corner. It rejects uneven ground, fluid under the centre, and centres at or below sea
 * level, then builds one AbandonedPlantPiece.
 */
package com.example.goingnuclear.world.plant;

import com.example.goingnuclear.registry.ModStructures;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class AbandonedPlantStructure extends Structure {
    public static final MapCodec<AbandonedPlantStructure> CODEC = simpleCodec(AbandonedPlantStructure::new);

    public AbandonedPlantStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        int x = context.chunkPos().getMinBlockX();
        int z = context.chunkPos().getMinBlockZ();
        // Samples sit at offsets 0 and 40 with the centre at 20; for a chunk starting at x 160
        // they fall at 160, 200 and 180.
        int half = 20;
        // Sample the four corners and the centre of the footprint
        int[] heights = new int[]{
                height(context, x, z),
                height(context, x + half * 2, z),
                height(context, x, z + half * 2),
                height(context, x + half * 2, z + half * 2),
                height(context, x + half, z + half)
        };
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int value : heights) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        // Reject terrain that is too uneven
        if (max - min > 7) {
            // For example, heights 70, 72, 75, 78 and 74 give a spread of 8 and are rejected,
            // while a spread of exactly 7 passes.
            return Optional.empty();
        }

        // The centre sample, not the minimum, sets the base height, while x and z stay at the
        // chunk corner.
        int y = heights[4];
        NoiseColumn column = context.chunkGenerator().getBaseColumn(x + half, z + half, context.heightAccessor(), context.randomState());
        // Only generate on dry land above sea level
        if (!column.getBlock(y - 1).getFluidState().isEmpty() || y <= context.chunkGenerator().getSeaLevel()) {
            return Optional.empty();
        }

        // These draws share one random source, so reordering them changes every result for a given
        // seed.
        Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(context.random());
        long palettePreset = context.random().nextLong();
        int variantPreset = context.random().nextInt(5);
        // Variant 4 never gets the large falling form; the others get it with a 1 in 7 chance.
        boolean largeFallingVariant = variantPreset != 4 && context.random().nextInt(7) == 0;
        return Optional.of(new GenerationStub(new BlockPos(x, y, z), builder -> builder.addPiece(
                new AbandonedPlantPiece(x, y, z, direction, palettePreset, largeFallingVariant, variantPreset)
        )));
    }

    private static int height(GenerationContext context, int x, int z) {
        return context.chunkGenerator().getFirstFreeHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
    }
    @Override public StructureType<?> type() { return ModStructures.ABANDONED_PLANT.get(); }
}
