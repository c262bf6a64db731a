/*
 * Runs against the shared Bench overworld: the fallout map's release, drift, decay, withering and
 * save/load, the uranium vein feature with its config bounds and off switch, the cavern command's
 * success and failure messages, and the abandoned plant structure built chunk by chunk. Each test
 * works at its own site between x 5000 and 6500 so their blocks do not overlap, and
 * Bench.restore() is called after each. Config values a test changes are set back in finally
 * blocks so a failed assert cannot leave them changed for later tests.
 */
package com.example.goingnuclear.world;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.hazard.Bench;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFeatures;
import com.example.goingnuclear.world.plant.AbandonedPlantStructure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Fallout over time, the ore and cavern features, the abandoned plant, and the two commands. */
class WorldTest {
    /**
     * Every test reads and writes the bench host's one overworld.
     */
    private final ServerLevel level = Bench.HOST.overworld;

    @AfterEach
    void restore() {
        Bench.restore();
    }

    private String lastChat(ServerPlayer p) {
        return p.getChat().get(p.getChat().size() - 1).getString();
    }

    private int count(BlockPos from, BlockPos to, Block block) {
        int n = 0;
        // The box is inclusive: betweenClosed visits both corners, so a 21 × 21 layer is 441
        // positions.
        for (BlockPos p : BlockPos.betweenClosed(from, to)) if (level.getBlockState(p).is(block)) n++;
        return n;
    }

    /** Sum and centre of the fallout cells within 25 cells of (x, z): {sum, x, z}. */
    private double[] mass(Fallout f, int x, int z) {
        // Scans a 51 × 51 block of cells centred on the cell of (x, z); floorDiv keeps negative
        // coordinates in the right cell, e.g. x = -1 gives cell -1 where plain division would give
        // 0.
        double sum = 0, mx = 0, mz = 0;
        for (int i = -25; i <= 25; i++)
            for (int j = -25; j <= 25; j++) {
                int cx = Math.floorDiv(x, Fallout.CELL) + i, cz = Math.floorDiv(z, Fallout.CELL) + j;
                double v = f.cell(cx, cz);
                sum += v;
                mx += v * cx;
                mz += v * cz;
            }
        // The centre is the value-weighted mean cell index, so an area with no fallout divides 0
        // by 0 and gives NaN centres.
        return new double[]{sum, mx / sum, mz / sum};
    }

    @Test
    void falloutCommandReleasesItThenItDriftsDecaysAndWithersTheLand() {
        BlockPos at = new BlockPos(6500, 0, 6500);
        ServerPlayer p = Bench.player(at);
        // A 21 × 21 patch of short grass at y 0 is laid first so the later count can see plants
        // die.
        for (BlockPos q : BlockPos.betweenClosed(at.offset(-10, 0, -10), at.offset(10, 0, 10)))
            level.setBlock(q, Blocks.SHORT_GRASS.defaultBlockState(), 3);
        Bench.HOST.command("/nuclearfallout");
        assertEquals("Fallout released at your position", lastChat(p));
        Fallout f = Fallout.get(level);
        double[] start = mass(f, at.getX(), at.getZ());
        // The release cell must hold more than 1000 right after the command.
        assertTrue(f.at(at.getX(), at.getZ()) > 1000);
        // Wind is read before ticking so drift is judged against the direction at release.
        float wx = f.windX(), wz = f.windZ();

        Bench.ticks(2000);
        double[] later = mass(f, at.getX(), at.getZ());
        assertTrue(later[0] < start[0], "decays");
        // Drift is the dot product of the centre's shift with the wind; positive means it moved
        // with the wind, e.g. wind (1, 0) and a shift of +2 cells in x gives 2.
        assertTrue((later[1] - start[1]) * wx + (later[2] - start[2]) * wz > 0, "drifts downwind");
        assertTrue(count(at.offset(-48, -1, -48), at.offset(48, -1, 48), Blocks.COARSE_DIRT) > 0, "grass withers");
        // Fewer than 90 % of the 441 grass blocks may remain, so at most 396.
        assertTrue(count(at.offset(-10, 0, -10), at.offset(10, 0, 10), Blocks.SHORT_GRASS) < 21 * 21 * 0.9, "plants die");

        // Clears the fallout around the site so it does not reach later tests.
        Fallout.get(level).clearAround(at.getX(), at.getZ(), 600);
    }

    @Test
    void falloutIsSavedWithTheLevel() {
        BlockPos at = new BlockPos(6000, 0, -6000);
        Fallout f = Fallout.get(level);
        // A release of 300 at one point is expected to land whole in its own cell, as the equality
        // on back.cell requires.
        f.release(at, 300);
        // The level's data storage is saved and the fallout entry's data tag loaded into a new
        // Fallout before the live one is cleared.
        CompoundTag saved = level.getDataStorage().save().get("goingnuclear_fallout").getCompound("data");
        Fallout back = Fallout.load(saved, level.registryAccess());
        // Clearing after the load shows back holds its own cells, since it must still read 300
        // afterwards.
        f.clearAround(at.getX(), at.getZ(), 400);
        int cx = Math.floorDiv(at.getX(), Fallout.CELL), cz = Math.floorDiv(at.getZ(), Fallout.CELL);
        assertEquals(300f, back.cell(cx, cz), 1e-3);
        assertEquals(f.windX(), back.windX(), 1e-6);
        assertTrue(back.sources().contains(at));
    }

    @Test
    void uraniumVeinFeaturePlacesOreDeepDown() {
        // Seed 7 makes the vein count repeatable.
        RandomSource random = RandomSource.create(7);
        int veins = 0;
        for (int c = 0; c < 64; c++) {
            // An 8 × 8 grid of chunks 16 blocks apart, starting at (5000, 1000).
            BlockPos origin = new BlockPos(5000 + (c % 8) * 16, 0, 1000 + (c / 8) * 16);
            if (ModFeatures.URANIUM_VEIN.get().place(new FeaturePlaceContext<>(level, level.getGenerator(), random, origin, NoneFeatureConfiguration.INSTANCE)))
                veins++;
        }
        // At least one vein and fewer than 32 of 64; at the chance 0.12 set back below, about 64 ×
        // 0.12 ≈ 7.7 are expected.
        assertTrue(veins > 0 && veins < 64 / 2, "about one chunk in eight: " + veins);
        // The box covers the grid (x and z up to 5127 and 1127) with a margin, from y -64 to -36.
        int ore = count(new BlockPos(4990, -64, 990), new BlockPos(5140, -36, 1140), ModBlocks.DEEPSLATE_URANIUM_ORE.get());
        // On average each vein must add between one and three ore blocks.
        assertTrue(ore >= veins && ore <= veins * 3, ore + " ore in " + veins + " veins");

        // Swapped bounds are ordered, not collapsed to the lower one.
        Config.ORE_MIN_Y.set(-42);
        // Min above max: -42 and -60 must be read as the range -60 to -42.
        Config.ORE_MAX_Y.set(-60);
        // With chance 1.0 each of the 20 chunks below is expected to get a vein.
        Config.ORE_CHANCE_PER_CHUNK.set(1.0);
        int top = Integer.MIN_VALUE;
        try {
            for (int c = 0; c < 20; c++) {
                BlockPos origin = new BlockPos(5000 + c * 16, 0, 1200);
                ModFeatures.URANIUM_VEIN.get().place(new FeaturePlaceContext<>(level, level.getGenerator(), random, origin, NoneFeatureConfiguration.INSTANCE));
                // Only the origin column is scanned, y -64 to -31, for the highest ore block.
                for (int y = -64; y < -30; y++)
                    if (level.getBlockState(new BlockPos(origin.getX(), y, origin.getZ())).is(ModBlocks.DEEPSLATE_URANIUM_ORE.get())) top = Math.max(top, y);
            }
        } finally {
            Config.ORE_MIN_Y.set(-64);
            Config.ORE_MAX_Y.set(-40);
            Config.ORE_CHANCE_PER_CHUNK.set(0.12);
        }
        // A top above -55 can only come from a range reaching up toward -42.
        assertTrue(top > -55, "highest vein start " + top);

        // With the feature switched off, place must report false.
        Config.ORE_ENABLED.set(false);
        try {
            assertFalse(ModFeatures.URANIUM_VEIN.get().place(new FeaturePlaceContext<>(level, level.getGenerator(), RandomSource.create(1),
                    new BlockPos(5000, 0, 1300), NoneFeatureConfiguration.INSTANCE)));
        } finally {
            Config.ORE_ENABLED.set(true);
        }
    }

    @Test
    void cavernCommandCarvesACavernOrSaysNoneCouldBeMade() {
        // This site is 400 blocks north of the vein grid's z range, apart from the earlier
        // placements.
        BlockPos at = new BlockPos(5008, 0, 1408);
        ServerPlayer p = Bench.player(at);
        Bench.HOST.command("/nuclearcavern");
        assertEquals("Radioactive cavern created around you", lastChat(p));
        // The box is 37 × 63 × 37 around the player, from y -63 to -1.
        BlockPos lo = new BlockPos(4990, -63, 1390), hi = new BlockPos(5026, -1, 1426);
        assertTrue(count(lo, hi, Blocks.AIR) > 500);
        assertTrue(count(lo, hi, ModBlocks.DEEPSLATE_URANIUM_ORE.get()) > 0);
        assertTrue(count(lo, hi, ModBlocks.CONTAMINATION.get()) > 0);

        // Solid obsidian cannot be carved: no cavern.
        BlockPos far = new BlockPos(5008, 0, 1608);
        // Fills y -63 to -1 over x and z from -20 to +30 around the far point; flag 2 sends the
        // change to clients without neighbour updates.
        for (BlockPos q : BlockPos.betweenClosed(far.offset(-20, -63, -20), far.offset(30, -1, 30)))
            level.setBlock(q, Blocks.OBSIDIAN.defaultBlockState(), 2);
        // The test keeps reading p, so the bench is expected to return the same player moved to
        // far.
        Bench.player(far);
        Bench.HOST.command("/nuclearcavern");
        assertEquals("No cavern could be made here", lastChat(p));
    }

    @Test
    void abandonedPlantFindsItsPlaceAndBuildsItsPiece() {
        // Chunk (325, 125): block coordinates 5200 and 2000 shifted right by 4.
        ChunkPos chunk = new ChunkPos(5200 >> 4, 2000 >> 4);
        var structure = new AbandonedPlantStructure(new Structure.StructureSettings());
        // orElseThrow fails the test if the structure finds no valid point in this chunk.
        var stub = structure.findValidGenerationPoint(new Structure.GenerationContext(level.getGenerator(), new RandomState(),
                level.getSeed(), chunk, level)).orElseThrow();
        List<StructurePiece> pieces = stub.getPiecesBuilder().pieces();
        assertEquals(1, pieces.size());
        BoundingBox box = pieces.get(0).getBoundingBox();
        // Post-processes the piece once for each chunk its box touches, clipped to that chunk's
        // column, as world generation does chunk by chunk.
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++)
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                // One chunk wide, from the level's minimum build height up to y 319.
                BoundingBox chunkBox = new BoundingBox(cx << 4, level.getMinBuildHeight(), cz << 4, (cx << 4) + 15, 319, (cz << 4) + 15);
                // The random is seeded from the chunk coordinates so each chunk's pass is
                // repeatable.
                pieces.get(0).postProcess(level, new StructureManager(), level.getGenerator(), RandomSource.create(cx * 31L + cz),
                        chunkBox, new ChunkPos(cx, cz), stub.position());
            }
        BlockPos lo = new BlockPos(box.minX(), box.minY(), box.minZ()), hi = new BlockPos(box.maxX(), box.maxY(), box.maxZ());
        assertEquals(6, count(lo, hi, ModBlocks.CONTROL_DESK.get()));
        assertEquals(1, count(lo, hi, ModBlocks.PHYSICS_DESK.get()));
        int chests = 0;
        for (BlockPos q : BlockPos.betweenClosed(lo, hi))
            if (level.getBlockEntity(q) instanceof ChestBlockEntity chest) {
                chests++;
                ResourceLocation loot = chest.getLootTable().location();
                // Each chest's loot table must exist as a JSON resource under
                // data/<namespace>/loot_table/, so a misspelt loot id fails here.
                assertNotNull(getClass().getResource("/data/" + loot.getNamespace() + "/loot_table/" + loot.getPath() + ".json"), loot.toString());
            }
        assertTrue(chests >= 3);
        assertTrue(count(lo, hi, ModBlocks.REACTOR_DEBRIS.get()) > 0);
    }
}
