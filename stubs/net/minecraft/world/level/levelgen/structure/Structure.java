// Stand-in for Minecraft: a kind of structure and where it may start.
package net.minecraft.world.level.levelgen.structure;

import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    /** A codec that stores nothing and makes the structure from default settings. */
    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return new MapCodec<>() {
            @Override
            public <T> void encode(S value, DynamicOps<T> ops, Map<String, T> out) {
            }

            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> in) {
                return DataResult.success(factory.apply(new StructureSettings()));
            }
        };
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    /**
     * Returns the point as found; Minecraft's version also drops one whose biome the settings
     * disallow.
     */
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) { return findGenerationPoint(context); }

    public abstract StructureType<?> type();

    /** Biomes, spawns and terrain fitting come from data packs, which the stand-in does not load. */
    public record StructureSettings() {
    }

    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, long seed, ChunkPos chunkPos,
            LevelHeightAccessor heightAccessor, RandomSource random) {
        public GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, long seed, ChunkPos chunkPos,
                LevelHeightAccessor heightAccessor) {
            // Mixes seed and chunk position its own way, not by Minecraft's large-feature seeding,
            // so rolls differ from the game.
            this(chunkGenerator, randomState, seed, chunkPos, heightAccessor,
                    RandomSource.create(seed ^ (chunkPos.x * 341873128712L + chunkPos.z * 132897987541L)));
        }
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder b = new StructurePiecesBuilder();
            generator.accept(b);
            return b;
        }
    }
}
