/*
 * Builds a walled, ruined power-plant compound as a single structure piece, deriving every block
 * from the cell's local coordinates, the stored seed, a cascade flag and one of five layout
 * variants. postProcess walks each column of the 41 by 41 plan that falls in the chunk being
 * generated and asks at() for each of 31 local layers. at() takes the layered base() layout and
 * adds floor props and vines. base() tries the building functions in a fixed order, the first
 * non-null answer wins, and null leaves the existing terrain. The class keeps no state beyond its
 * final fields, so each chunk the piece touches can compute its own share.
 */
package com.example.goingnuclear.world.plant;

import com.example.goingnuclear.desk.ControlDeskBlock;
import com.example.goingnuclear.hazard.Ruins;
import com.example.goingnuclear.reactor.FuelChannelBlock;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The Abandoned Nuclear Plant: a single {@link StructurePiece} whose
 * {@link #postProcess} computes every block from the piece seed and variant,
 * with damage growing towards the reactor core.
 */
public class AbandonedPlantPiece extends StructurePiece {

    /** Plan edge of the compound, in blocks. */
    public static final int SIZE = 41;
    /** Number of local layers generated. */
    private static final int HEIGHT = 31;
    /** Local y of the ground layer. */
    static final int G = 3;
    /** Reactor core centre in local coordinates. */
    private static final int CORE_X = 21, CORE_Z = 20;

    /**
     * Loot table for the ordinary chests: the two outer ones always, plus the third and fourth in
     * variant 4.
     */
    private static final ResourceKey<LootTable> LOOT = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("goingnuclear", "chests/abandoned_plant"));
    /**
     * Used only by the third chest, at local (13, G + 1, 27), in every variant except 4.
     */
    private static final ResourceKey<LootTable> LOOT_CORE = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("goingnuclear", "chests/abandoned_plant_core"));

    /**
     * Variant values handled here run 0 to 4; any other value takes none of the variant-specific
     * branches and so gets variant 0's layout.
     */
    public static final int VARIANTS = 5;

    /**
     * Source of every roll and noise sample and of the chest loot generator; saved as "Seed" so a
     * reloaded piece produces the same blocks.
     */
    private final long seed;
    /**
     * When set, ground inside three fixed scar circles turns to obsidian or end stone and amethyst
     * clusters grow on them.
     */
    private final boolean cascade;
    /**
     * Read by pit, tower, hall, turbineHall, yard and dressing to switch buildings, and by
     * postProcess for the chest tables.
     */
    private final int variant;   // 0 vessel + cooling tower, 1 graphite core + vent stack, 2 domed, 3 graphite core + arch, 4 lab with pool

    /**
     * Constructor for a new piece: x and z give the box corner passed to makeBoundingBox, and
     * since width and depth are both SIZE the footprint is the same square whichever way it faces.
     */
    public AbandonedPlantPiece(int x, int groundY, int z, Direction facing, long seed,
                               boolean cascade, int variant) {
        // The box is HEIGHT - G blocks tall, so local layers below G fall outside it; placeBlock
        // still writes them only where they fall inside chunkBB.
        super(ModStructures.ABANDONED_PLANT_PIECE.get(), 0,
                StructurePiece.makeBoundingBox(x, groundY - 1, z, facing,
                        SIZE, HEIGHT - G, SIZE));
        // Sets the mirror and rotation that getWorldPos, placeBlock and pieceToWorld use; it has
        // to be in place before any block is placed.
        this.setOrientation(facing);
        this.seed = seed;
        this.cascade = cascade;
        this.variant = variant;
    }

    /**
     * Rebuilds a saved piece; the keys must match addAdditionalSaveData, and a missing key reads
     * as 0 or false, which gives variant 0 with no cascade.
     */
    public AbandonedPlantPiece(CompoundTag tag) {
        super(ModStructures.ABANDONED_PLANT_PIECE.get(), tag);
        this.seed = tag.getLong("Seed");
        this.cascade = tag.getBoolean("Cascade");
        this.variant = tag.getInt("Variant");
    }

    @Override
    protected int getWorldY(int localY) {
        // Local y runs from 0 to HEIGHT-1 with the ground at G, so world y = minY + localY - G;
        // groundY is the first free block, so the box starts on the top terrain block, which
        // local G replaces, and local 0 lies three blocks under it.
        return this.boundingBox.minY() + localY - G;   // local G is the box bottom
    }

    /**
     * Writes the three fields read back by the tag constructor; the superclass saves the box and
     * orientation itself.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putLong("Seed", this.seed);
        tag.putBoolean("Cascade", this.cascade);
        tag.putInt("Variant", this.variant);
    }

    /**
     * Runs once for each chunk the piece's box overlaps, with chunkBB limiting the writes to that
     * chunk.
     */
    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator gen,
                            RandomSource random, BoundingBox chunkBB, ChunkPos chunkPos, BlockPos pivot) {
        // Columns are filtered by their world position first, so the 31 layers of a column outside
        // this chunk are never computed.
        for (int x = 0; x < SIZE; x++) for (int z = 0; z < SIZE; z++) {
            // getWorldPos applies the piece's mirror and rotation, so local (x, z) can land on any
            // side of the box corner.
            BlockPos wc = this.getWorldPos(x, 0, z);
            if (wc.getX() < chunkBB.minX() || wc.getX() > chunkBB.maxX()
                    || wc.getZ() < chunkBB.minZ() || wc.getZ() > chunkBB.maxZ()) continue;
            for (int y = 0; y < HEIGHT; y++) {
                BlockState s = at(x, y, z);
                // Null cells are skipped so the terrain already there stays put.
                if (s == null) continue;
                // placeBlock checks chunkBB itself and applies the piece's mirror and rotation to
                // the state.
                this.placeBlock(level, s, x, y, z, chunkBB);
                // Panes and walls need a shape update after placement to connect to neighbours.
                if (s.is(Blocks.GLASS_PANE)
                        || s.is(Blocks.STONE_BRICK_WALL)) {
                    BlockPos wp = this.getWorldPos(x, y, z);
                    // The same chunkBB test as placeBlock keeps the mark to cells that were
                    // actually written in this chunk.
                    if (chunkBB.isInside(wp)) level.getChunk(wp).markPosForPostprocessing(wp);
                }
            }
        }

        // A generator recreated from the piece seed instead of the world-gen random, so the loot
        // seeds follow the piece seed; the chests draw from it in the order below, and reordering
        // or adding a chest changes what later ones receive.
        RandomSource loot = RandomSource.create(seed ^ 0x5DEECE66DL);
        // Each chest stands one layer above ground at fixed local coordinates, and createChest
        // places nothing when that position is outside chunkBB.
        createChest(level, chunkBB, loot, 4, G + 1, 13, LOOT);
        createChest(level, chunkBB, loot, 37, G + 1, 31, LOOT);
        // Local (13, 27) lies inside the hall footprint; in variant 4 the lab stands there and the
        // chest gets the ordinary table.
        createChest(level, chunkBB, loot, 13, G + 1, 27, variant == 4 ? LOOT : LOOT_CORE);
        // The extra lab chest sits near the cauldrons at x 27.
        if (variant == 4) createChest(level, chunkBB, loot, 28, G + 1, 12, LOOT);
    }

    // ---- noise ----

    private double roll(int x, int y, int z) { return Ruins.hash(seed, x, y, z); }
    /**
     * Thin wrappers that pass the piece seed to Ruins; roll samples a cell and noise a column,
     * with a scale argument of 2 to 5 in the callers, and callers shift coordinates such as z +
     * 101, z + 300 or y + 50 to draw a separate sample at the same place.
     */
    private double noise(int x, int z, int cell) { return Ruins.noise(seed, x, z, cell); }

    private static BlockState st(Block b) { return b.defaultBlockState(); }

    /** A block from the Create mod, or the fallback when it isn't installed. */
    private static BlockState create(String id, Block fallback) {
        // Looks the id up under the create namespace; the block registry is a defaulted one that
        // answers air for an unknown id, which the comparison below catches.
        Block b = BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("create", id));
        return (b == Blocks.AIR ? fallback : b).defaultBlockState();
    }

    /** 1 near the core, falling to 0 about 16 blocks out. */
    private static double blast(int x, int z) {
        // Example: a cell 6.5 blocks from the core gives 1.25 - 0.5 = 0.75; every cell within 3.25
        // blocks clamps to 1, and from 16.25 blocks out the result is 0.
        double d = Math.sqrt((x - CORE_X) * (x - CORE_X) + (z - CORE_Z) * (z - CORE_Z));
        return Mth.clamp(1.25 - d / 13.0, 0.0, 1.0);
    }

    /** Final block at a local cell: the base layout, with rubble and props on
     *  solid floors and vines on walls. */
    BlockState at(int x, int y, int z) {
        // Props and vines are only considered for air cells of the base layout above layer 0; any
        // other result, null included, is returned unchanged.
        BlockState b = base(x, y, z);
        if (b != null && b.isAir() && y > 0) {
            BlockState below = base(x, y - 1, z);
            // The floor test reads base, not at, so a prop never stands on another prop, and
            // fluids and the blocks refused by solidFloor get nothing on top.
            if (below != null && !below.isAir() && below.getFluidState().isEmpty() && solidFloor(below)) {
                BlockState d = dressing(x, y, z, false);
                if (!d.isAir()) return d;
            } else if (below != null && below.isAir() && y >= 2) {
                // Rubble placed one above the floor can pile a second layer.
                BlockState two = base(x, y - 2, z);
                // Two layers down must be a floor, and the cell just below must hold cobblestone
                // or gravel from dressing, which at() places there; 35% of such piles then gain a
                // second block.
                if (two != null && !two.isAir() && solidFloor(two)) {
                    // Recomputes the lower cell's prop instead of reading the world, so the check
                    // agrees in every chunk; if dressing changes its rubble blocks, this test must
                    // change with it.
                    BlockState first = dressing(x, y - 1, z, false);
                    if (first != null && (first.is(Blocks.COBBLESTONE)
                            || first.is(Blocks.GRAVEL))
                            && roll(x, y, z + 101) < 0.35) return dressing(x, y, z, true);
                }
            }
            // Vines start above the ground layer and only on cells that received no prop.
            if (y > G) {
                BlockState v = vine(x, y, z);
                if (v != null) return v;
            }
            return b;
        }
        return b;
    }

    /** Whether props may be placed on top of this block. */
    private static boolean solidFloor(BlockState s) {
        // Refuses bars, walls, rods, slabs, webs, water, desks and the props that dressing itself
        // places, so loose items never sit on these blocks.
        return !(s.getBlock() instanceof IronBarsBlock)
                && !s.is(Blocks.STONE_BRICK_WALL)
                && !s.is(Blocks.LIGHTNING_ROD)
                && !s.is(Blocks.WATER)
                && !s.is(Blocks.COBWEB)
                && !s.is(Blocks.VINE)
                && !s.is(Blocks.MOSS_CARPET)
                && !s.is(Blocks.AMETHYST_CLUSTER)
                && !s.is(ModBlocks.CONTAMINATION.get())
                && !s.is(ModBlocks.REACTOR_DEBRIS.get())
                && !(s.getBlock() instanceof ControlDeskBlock)
                && !s.is(Blocks.POLISHED_ANDESITE_SLAB);
    }

    /** BLOCK = base material, AIR = carved out, null = nothing here. The first
     *  layer that claims a cell wins. */
    private BlockState base(int x, int y, int z) {
        // Outside the 41 by 41 by 31 local volume nothing is built; vine() reads neighbours
        // through base and gets this null at the edges.
        if (y < 0 || y >= HEIGHT || x < 0 || x >= SIZE || z < 0 || z >= SIZE) return null;
        BlockState s;
        // The order below is the priority: the pit or pool carves the hall floor, the towers come
        // before the buildings, and the fence and yard only fill cells no building claimed.
        if ((s = pit(x, y, z)) != null) return s;
        if ((s = tower(x, y, z)) != null) return s;
        // In variant 3 the arch is tried before the hall, and its null inside the arch lets the
        // hall walls stand underneath it.
        if (variant == 3 && (s = arch(x, y, z)) != null) return s;
        if ((s = hall(x, y, z)) != null) return s;
        if ((s = turbineHall(x, y, z)) != null) return s;
        if ((s = controlRoom(x, y, z)) != null) return s;
        if ((s = fence(x, y, z)) != null) return s;
        if ((s = yard(x, y, z)) != null) return s;
        // Below the ground layer every column not claimed above is filled, stone on layer 0 and
        // dirt on layers 1 and 2, so the compound sits on a solid base.
        if (y < G) return y == 0 ? st(Blocks.STONE)
                                 : st(Blocks.DIRT);
        if (y == G) return ground(x, z);
        // Clear the air above the compound up to y 17.
        boolean inside = x >= 2 && x <= SIZE - 3 && z >= 2 && z <= SIZE - 3;
        // Columns in the two-cell outer margin and layers above 17 return null and keep the
        // terrain; inside, layers G + 1 to 17 are cleared.
        return inside && y <= 17 ? st(Blocks.AIR) : null;
    }

    /**
     * Ground layer for cells no building claimed: scar glass, the gate stripe, grass outside the
     * pad, or a cracked pad surface.
     */
    private BlockState ground(int x, int z) {
        // Cascade scars glass the ground over.
        if (cascade && scar(x, z) > 0.0) {
            // k is drawn at z + 7 so it is independent of the pad roll in the same column; below
            // 0.22 gives crying obsidian, 0.22 to 0.28 obsidian and the rest end stone.
            double k = roll(x, G, z + 7);
            return st(k < 0.22 ? Blocks.CRYING_OBSIDIAN
                    : k < 0.28 ? Blocks.OBSIDIAN
                    : Blocks.END_STONE);
        }
        // Warning stripe at the gate.
        if (z >= 37 && z <= 38 && x >= 17 && x <= 24) {
            // (x + z) / 2 pairs neighbouring sums into diagonal stripes two cells wide: at z = 37,
            // x 17 and 18 give 27 and black, x 19 and 20 give 28 and yellow.
            return st(((x + z) / 2 % 2 == 0) ? Blocks.YELLOW_CONCRETE
                                             : Blocks.BLACK_CONCRETE);
        }
        // Cracked, overgrown concrete pad inside the fence.
        boolean pad = x >= G && x <= SIZE - 1 - G && z >= G && z <= SIZE - 1 - G;
        // The pad spans local 3 to 37 on both axes, inside the fence ring at 1 and 39; cells
        // outside it stay grass.
        if (!pad) return st(Blocks.GRASS_BLOCK);
        double r = roll(x, G, z);
        double crack = noise(x, z, 5);
        // With crack noise c, grass shows through when r < 0.04 + 0.06c; at c = 1 the first 0.10
        // of rolls are grass and the gravel band vanishes, and above that come cobblestone to
        // 0.18, moss to 0.24, smooth stone to 0.62 and concrete.
        if (r < 0.04 + crack * 0.06) return st(Blocks.GRASS_BLOCK);
        if (r < 0.10) return st(Blocks.GRAVEL);
        if (r < 0.18) return st(Blocks.COBBLESTONE);
        if (r < 0.24) return st(Blocks.MOSS_BLOCK);
        return st(r < 0.62 ? Blocks.SMOOTH_STONE
                           : Blocks.LIGHT_GRAY_CONCRETE);
    }

    private BlockState fence(int x, int y, int z) {
        // Two-high perimeter of iron bars with wall posts, open at the gate.
        boolean line = (x == 1 || x == SIZE - 2) && z >= 1 && z <= SIZE - 2
                    || (z == 1 || z == SIZE - 2) && x >= 1 && x <= SIZE - 2;
        // Only the two layers above ground on the ring at 1 and 39 are fence cells; the gate gap
        // is x 18 to 23 on the z = 39 side.
        if (!line || y <= G || y > G + 2) return null;
        if (z == SIZE - 2 && x >= 18 && x <= 23) return st(Blocks.AIR);
        // Posts fall where x + z is a multiple of 4; their top is missing on a 20% roll taken at a
        // fixed y of 1, so it does not vary by layer.
        if ((x + z) % 4 == 0) return y == G + 2 && roll(x, 1, z) < 0.20
                ? st(Blocks.AIR)
                : st(Blocks.STONE_BRICK_WALL);
        // The bar roll uses a fixed y of 0, so a missing bar opens both layers of that column
        // together.
        return roll(x, 0, z) < 0.25 ? st(Blocks.AIR)
                                    : st(Blocks.IRON_BARS);
    }

    /** 0..1 strength of the strongest cascade scar at this column. */
    private double scar(int x, int z) {
        // Each centre's radius is 2.2 plus 1.6 times one noise sample shared by the three centres;
        // strength is 1 at a centre and falls linearly to 0 at the radius, so d = 1.5 with r = 3
        // gives 0.5, and overlapping scars keep the larger value.
        int[][] centres = {{24, 25}, {8, 8}, {26, 35}};
        double best = 0.0;
        for (int[] c : centres) {
            double d = Math.sqrt((x - c[0]) * (x - c[0]) + (z - c[1]) * (z - c[1]));
            double r = 2.2 + noise(x, z, 2) * 1.6;   // jagged edge
            if (d < r) best = Math.max(best, 1.0 - d / r);
        }
        return best;
    }

    /** The reactor pit under the hall: deepslate walls and floor around the core. */
    private BlockState pit(int x, int y, int z) {
        // Variant 4 replaces the pit with the pool.
        if (variant == 4) return pool(x, y, z);
        // The pit covers x 16 to 26 and z 15 to 25 up to layer 12; its inner cells all come from
        // the core, which therefore also replaces the hall floor and the air above it there.
        if (x < 16 || x > 26 || z < 15 || z > 25 || y > G + 9) return null;
        boolean wall = x == 16 || x == 26 || z == 15 || z == 25;
        if (y == 0) return st(Blocks.POLISHED_DEEPSLATE);
        // Below ground the ring is deepslate tiles, 40% of them cracked.
        if (y < G) return !wall ? core(x, y, z) : st(roll(x, y, z) < 0.4
                ? Blocks.CRACKED_DEEPSLATE_TILES
                : Blocks.DEEPSLATE_TILES);
        if (y == G && wall) return st(Blocks.DEEPSLATE_TILES);
        if (wall) return null;   // the hall rises from the slab
        return core(x, y, z);
    }

    private BlockState core(int x, int y, int z) {
        // Variants 1 and 3 build the graphite-channel core; every other variant that reaches here
        // builds the pressure vessel.
        return graphiteCore() ? rbmkStack(x, y, z) : vessel(x, y, z);
    }

    private boolean graphiteCore() { return variant == 1 || variant == 3; }

    /** Pressure-vessel core: corium on the floor, a broken casing shell and
     *  moderator columns, with the shield lid standing on edge. */
    private BlockState vessel(int x, int y, int z) {
        // The standing lid is checked first, so it cuts through casing and moderator cells in its
        // plane.
        if (lid(x, y, z)) return lidState(y, z);
        boolean inVessel = x >= CORE_X - 4 && x <= CORE_X + 4 && z >= CORE_Z - 4 && z <= CORE_Z + 4;
        if (!inVessel) return st(Blocks.AIR);
        int dx = x - CORE_X, dz = z - CORE_Z;
        double d = Math.sqrt(dx * dx + dz * dz);
        // Layer 1 is the pit floor: within 2.7 blocks of the centre, or in a tongue on the +x side
        // whose half-width is 1 plus int(2 × noise), 92% of cells are cooled corium.
        if (y == 1) {
            boolean flow = d < 2.7 || x >= CORE_X + 1 && Math.abs(dz) <= 1 + (int) (noise(x, z, 2) * 2.0);
            return flow && roll(x, y, z) < 0.92 ? st(ModBlocks.COOLED_CORIUM.get())
                                                : st(Blocks.POLISHED_DEEPSLATE);
        }
        // The casing ring lies 4 blocks out on each axis, the edge of the 9 by 9 vessel.
        boolean shell = x == CORE_X - 4 || x == CORE_X + 4 || z == CORE_Z - 4 || z == CORE_Z + 4;
        if (shell) {
            // The casing is torn lower on the +x side.
            int top = x > CORE_X ? 2 + (int) (noise(x, z, 2) * 2.5)
                                 : 3 + (int) (noise(x, z, 2) * 7.0);
            // Example: with a noise of 0.5 the casing reaches layer 2 + 1 = 3 on the +x side and 3
            // + 3 = 6 on the other.
            return y <= top ? connected(ModBlocks.REACTOR_CASING.get(), x, y, z)
                            : st(Blocks.AIR);
        }
        // Moderators stand on even x + z cells more than 1.2 from the centre with top 2 + int(roll
        // × d); at d = 3.6 a roll of 0.5 gives int(1.8), so layer 3.
        if ((x + z) % 2 == 0 && d > 1.2) {
            // Moderator columns stand taller further from the centre.
            int top = 2 + (int) (roll(x, 0, z) * 4.0 * (d / 4.0));
            return y <= top ? connected(ModBlocks.GRAPHITE_MODERATOR.get(), x, y, z)
                            : st(Blocks.AIR);
        }
        // Layer 2 keeps a corium mound within 1.6 of the centre; every other vessel cell is open.
        if (y == 2 && d < 1.6) return st(ModBlocks.COOLED_CORIUM.get());
        return st(Blocks.AIR);
    }

    /** Shield lid: deepslate rim, checkered iron and deepslate inside. */
    private static BlockState lidState(int y, int z) {
        // Offsets are measured from the disc centre at layer 7.5 and z 19.5; squared distances
        // over 7 form the rim, since lid admits up to 11.
        double ly = y - (G + 4.5), lz = z - (CORE_Z - 0.5);
        if (ly * ly + lz * lz > 7.0)
            return st(Blocks.POLISHED_DEEPSLATE);
        // floorMod keeps the checker parity right for negative offsets: y 8, z 20 floors to 0 and
        // 0, even, so iron; y 7, z 20 floors to -1 and 0, odd, so deepslate.
        return (Math.floorMod((int) Math.floor(ly) + (int) Math.floor(lz), 2) == 0)
                ? st(Blocks.IRON_BLOCK)
                : st(Blocks.POLISHED_DEEPSLATE);
    }

    /** The lid stands on edge as a disc in the plane x = CORE_X - 2. */
    private static boolean lid(int x, int y, int z) {
        // The disc spans layers 5 to 10 and z 17 to 22 in the single plane x = 19.
        double ly = y - (G + 4.5), lz = z - (CORE_Z - 0.5);
        return x == CORE_X - 2 && ly * ly + lz * lz <= 11.0;
    }

    /** Sets the pipe connections towards neighbouring vessel cells of the same block. */
    private BlockState connected(Block block, int x, int y, int z) {
        // Each of the six faces is set to whether the neighbour is the same block according to
        // vesselOnly; vessel itself can't be asked, because it calls back into connected and the
        // two would recurse without end.
        BlockState s = block.defaultBlockState();
        for (Direction d : Direction.values()) {
            BlockState n = vesselOnly(x + d.getStepX(), y + d.getStepY(), z + localStepZ(d));
            s = s.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(pieceToWorld(d)),
                    n != null && n.is(block));
        }
        return s;
    }

    /**
     * Neighbour steps in local z use the negated z step of the direction; connected and vine both
     * go through it, so their neighbour lookups agree.
     */
    private static int localStepZ(Direction d) { return -d.getStepZ(); }

    /** Casing and moderator cells of the vessel only, for connection checks. */
    private BlockState vesselOnly(int x, int y, int z) {
        // Must repeat vessel's shell and moderator formulas exactly, or casing and moderators
        // would connect towards cells that hold air; lid cells and cells outside layers 2 to 12
        // count as empty.
        if (x < CORE_X - 4 || x > CORE_X + 4 || z < CORE_Z - 4 || z > CORE_Z + 4
                || y < 2 || y > 12 || lid(x, y, z)) return null;
        boolean shell = x == CORE_X - 4 || x == CORE_X + 4 || z == CORE_Z - 4 || z == CORE_Z + 4;
        double d = Math.sqrt((x - CORE_X) * (x - CORE_X) + (z - CORE_Z) * (z - CORE_Z));
        if (shell) {
            int top = x > CORE_X ? 2 + (int) (noise(x, z, 2) * 2.5)
                                 : 3 + (int) (noise(x, z, 2) * 7.0);
            return y <= top ? st(ModBlocks.REACTOR_CASING.get()) : null;
        }
        if ((x + z) % 2 == 0 && d > 1.2) {
            int top = 2 + (int) (roll(x, 0, z) * 4.0 * (d / 4.0));
            return y <= top ? st(ModBlocks.GRAPHITE_MODERATOR.get()) : null;
        }
        return null;
    }

    /** Maps a local horizontal direction to the world through the piece's mirror and rotation. */
    private Direction pieceToWorld(Direction d) {
        // Up and down are unchanged by a horizontal mirror or rotation.
        if (d.getAxis().isVertical()) return d;
        return this.getRotation().rotate(this.getMirror().mirror(d));
    }

    /** Reactor hall: stone brick and concrete walls, broken down towards the core. */
    private BlockState hall(int x, int y, int z) {
        // Variant 2 puts a dome and variant 4 a lab on the same footprint, x 12 to 30 by z 11 to
        // 29.
        if (variant == 2) return dome(x, y, z);
        if (variant == 4) return lab(x, y, z);
        if (x < 12 || x > 30 || z < 11 || z > 29 || y < G) return null;
        boolean wall = x == 12 || x == 30 || z == 11 || z == 29;
        if (y == G) return wall ? st(Blocks.STONE_BRICKS)
                : (x + z) % 2 == 0 ? st(Blocks.POLISHED_ANDESITE) : st(Blocks.SMOOTH_STONE);
        double s = blast(x, z);
        // Walls stand lower the closer they are to the core.
        int cut = G + (int) (20.0 * (1.0 - s) * (0.35 + 0.65 * noise(x, z, 3)));
        // Example: at the corner x 12, z 11 the core is 12.7 away and blast is 0.27, and a noise
        // of 0.5 gives 3 + int(20 × 0.73 × 0.675) = 12; next to the core blast is 1 and cut is G,
        // so nothing stands.
        if (y > cut) return st(Blocks.AIR);
        // Interior cells are air at every height; only the wall ring keeps material.
        if (!wall) return st(Blocks.AIR);
        // Doorway to the control room, in line with its opening at x 11, z 17.
        if (x == 12 && z == 17 && y <= 5) return st(Blocks.AIR);
        // Gateway on the z = 29 side, x 19 to 22, up to layer 7.
        if (z == 29 && x >= 19 && x <= 22 && y <= 7) return st(Blocks.AIR);
        // Pilasters fall every 6 blocks along each wall, counted from its corner.
        boolean pilaster = (x - 12) % 6 == 0 && (z == 11 || z == 29) || (z - 11) % 6 == 0 && (x == 12 || x == 30);
        BlockState m;
        // Up to layer 6 the wall is brick; above it pilasters are gray concrete, layers 13 to 15
        // glass panes and the rest light gray concrete.
        if (y <= 6) m = st(Blocks.STONE_BRICKS);
        else if (pilaster) m = st(Blocks.GRAY_CONCRETE);
        else if (y >= 13 && y <= 15) m = st(Blocks.GLASS_PANE);
        else m = st(Blocks.LIGHT_GRAY_CONCRETE);
        BlockState w = Ruins.weather(m, roll(x, y, z), true);
        // An air result from Ruins.weather is returned at once, so the extra hole roll below only
        // applies to cells still standing.
        if (w.isAir()) return w;
        // Non-pilaster cells above layer 6 get a further hole chance of 5% far out rising to 20%
        // next to the core, from a roll shifted by 50 in y.
        if (!pilaster && y > 6 && roll(x, y + 50, z) < 0.05 + s * 0.15) return st(Blocks.AIR);
        return w;
    }

    /** Turbine hall east of the reactor, roof torn off on the side facing the core. */
    private BlockState turbineHall(int x, int y, int z) {
        // Variant 4 puts the courtyard on this footprint.
        if (variant == 4) return courtyard(x, y, z);
        // The hall spans x 30 to 38 and z 6 to 33; its x = 30 wall overlaps the reactor hall's,
        // and base() tries hall first, so the reactor hall's wall wins there.
        if (x < 30 || x > 38 || z < 6 || z > 33 || y < G) return null;
        boolean wall = x == 30 || x == 38 || z == 6 || z == 33;
        if (y == G) return wall ? st(Blocks.STONE_BRICKS) : st(Blocks.SMOOTH_STONE);
        // Damage peaks on the x = 30 side near z 20: x 30, z 20 gives 1 × 1 (1.2 clamped), x 34, z
        // 27 gives 0.56 × 0.7 = 0.39.
        double damage = Mth.clamp(1.0 - (x - 30) / 9.0, 0.0, 1.0)
                * Mth.clamp(1.2 - Math.abs(z - 20) / 14.0, 0.0, 1.0);
        // Example: damage 1 with both noise samples at 0.5 gives 15 - 5 - 1 = 9, the second sample
        // being taken at x + 99.
        int cut = 15 - (int) (10.0 * damage * noise(x, z, 3)) - (int) (3.0 * noise(x + 99, z, 2));
        if (y > cut) return st(Blocks.AIR);
        // The roof on layer 15 is tested before the wall, so it also caps the walls.
        if (y == 15) return Ruins.weather(st(Blocks.LIGHT_GRAY_CONCRETE), roll(x, y, z), true);
        if (wall) {
            // Doorway on the x = 38 side, z 18 to 21, up to layer 7.
            if (x == 38 && z >= 18 && z <= 21 && y <= 7) return st(Blocks.AIR);
            // Pilasters every 6 blocks from z 6 are andesite casing, or polished andesite without
            // it.
            boolean pilaster = (z - 6) % 6 == 0;
            BlockState m = y <= 5 ? st(Blocks.STONE_BRICKS)
                    : pilaster ? create("andesite_casing", Blocks.POLISHED_ANDESITE)
                    : y >= 9 && y <= 11 ? st(Blocks.GLASS_PANE) : st(Blocks.GRAY_CONCRETE);
            return Ruins.weather(m, roll(x, y, z), true);
        }
        // Turbines are tried before the crane rail; a null from turbine means the cell is plain
        // hall.
        BlockState t = turbine(x, y, z);
        if (t != null) return t;
        // Crane rail along the west side.
        if (y == 12 && x == 32) return roll(x, y, z) < 0.15 ? st(Blocks.AIR) : st(Blocks.OXIDIZED_CUT_COPPER);
        return st(Blocks.AIR);
    }

    /** Three turbine sets along the hall with copper generators between them. */
    private BlockState turbine(int x, int y, int z) {
        // The turbine axis runs along z at x 34, layer 6; sets k = 0, 1, 2 occupy z 9 to 14, 17 to
        // 22 and 25 to 30.
        int cx = 34, cy = 6;
        for (int k = 0; k < 3; k++) {
            int z0 = 9 + k * 8;
            int z1 = z0 + 5;
            if (z < z0 || z > z1) continue;
            // Brick footings on layer 4 under the second and fifth slice of each set.
            if (y == 4 && Math.abs(x - cx) <= 1 && (z == z0 + 1 || z == z1 - 1)) return st(Blocks.STONE_BRICKS);
            int dx = x - cx, dy = y - cy;
            // Outside the 3 by 3 section the cell returns null at once; the generators don't need
            // checking there because they sit at z 15, 23 and 31, between and after the sets.
            if (Math.abs(dx) > 1 || Math.abs(dy) > 1) return null;
            // The middle set has lost 60% of its top row.
            if (k == 1 && dy == 1 && roll(x, y, z) < 0.6) return st(Blocks.AIR);
            if (dx == 0 && dy == 0) return create("andesite_casing", Blocks.POLISHED_ANDESITE);
            // The section's corners stay open, giving a plus-shaped cross-section.
            if (Math.abs(dx) == 1 && Math.abs(dy) == 1) return null;
            // End slices z0 and z1 are brass casing and the inner slices weathered industrial
            // iron, each falling back to a vanilla block.
            if (z != z0 && z != z1)
                return Ruins.weather(create("industrial_iron_block", Blocks.IRON_BLOCK), roll(x, y, z), true);
            return create("brass_casing", Blocks.CUT_COPPER);
        }
        for (int k = 0; k < 3; k++) {
            int zg = 15 + k * 8;
            // Copper generators fill a 3-wide, 3-high slab at z 15, 23 and 31, half oxidized, half
            // weathered.
            if (z == zg && Math.abs(x - cx) <= 1 && y >= 5 && y <= 7)
                return st(roll(x, y, z) < 0.5 ? Blocks.OXIDIZED_COPPER : Blocks.WEATHERED_COPPER);
        }
        return null;
    }

    /** Control room west of the hall, with a row of desks facing the reactor. */
    private BlockState controlRoom(int x, int y, int z) {
        // Spans x 3 to 11 and z 12 to 22; the floor is polished andesite under the walls too.
        if (x < 3 || x > 11 || z < 12 || z > 22 || y < G) return null;
        boolean wall = x == 3 || x == 11 || z == 12 || z == 22;
        if (y == G) return st(Blocks.POLISHED_ANDESITE);
        // The roof on layer 9 survives only where int(2.6 × noise) is 0; a sample of 0.5 gives cut
        // 8 and removes it, while the walls below stay.
        int cut = 9 - (int) (noise(x, z, 3) * 2.6);
        if (y > cut) return st(Blocks.AIR);
        if (y == 9) return Ruins.weather(st(Blocks.STONE_BRICKS), roll(x, y, z), true);
        if (wall) {
            // Doorway at (11, 17), opposite the hall's opening at x 12.
            if (x == 11 && z == 17 && y <= 5) return st(Blocks.AIR);
            // Window band on the x = 11 wall, layers 6 and 7, z 14 to 20 except the door line.
            if (x == 11 && y >= 6 && y <= 7 && z != 17 && z > 13 && z < 21)
                return Ruins.weather(st(Blocks.GLASS_PANE), roll(x, y, z), true);
            return Ruins.weather(st(Blocks.STONE_BRICKS), roll(x, y, z), true);
        }
        // Desks stand at x 8 from z 14 to 20, leaving z 17 free in line with the door.
        if (y == 4 && x == 8 && z >= 14 && z <= 20 && z != 17)
            return ModBlocks.CONTROL_DESK.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, Direction.WEST);
        if (y == 4 && x == 5 && z == 20)
            return ModBlocks.PHYSICS_DESK.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST);
        // Cobwebs on 30% of the cells along the inner edge of layer 8.
        if (y == 8 && (x == 4 || x == 10 || z == 13 || z == 21) && roll(x, y, z) < 0.3) return st(Blocks.COBWEB);
        return st(Blocks.AIR);
    }

    /** Hyperbolic cooling tower with a flooded basin, breached on the side facing the core. */
    private BlockState tower(int x, int y, int z) {
        // Variants 1 and 3 raise the vent stack and variant 4 the water tower, both centred at
        // local (7, 32) like the cooling tower.
        if (graphiteCore()) return ventStack(x, y, z);
        if (variant == 4) return waterTower(x, y, z);
        int cx = 7, cz = 32;
        int h = y - G;
        if (x < 1 || x > 13 || z < 26 || z > 38 || h < 0 || h > 24) return null;
        double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
        // Example: at h 0, t = -0.7 and r = 5.0; r is smallest, 3.2, at h 16.8, and at h 24 it is
        // about 3.53.
        double t = h / 24.0 - 0.7;
        double r = 3.2 + 1.8 * (t * t / 0.49);   // narrowest at 70% height
        // The basin floor replaces the ground layer: water or mud within 4.2, a concrete rim to
        // 5.4, terrain beyond.
        if (h == 0) {
            if (d >= 5.4) return null;
            if (d < 4.2) return roll(x, 0, z) < 0.45 ? st(Blocks.WATER) : st(Blocks.MUD);
            return st(Blocks.LIGHT_GRAY_CONCRETE);
        }
        // The shell is the band within 0.55 of r; cells inside it are cleared and cells outside
        // return null.
        if (Math.abs(d - r) > 0.55) return d < r ? st(Blocks.AIR) : null;
        double angle = Math.atan2(z - cz, x - cx);
        double toCore = Math.atan2(CORE_Z - cz, CORE_X - cx);
        // The bearing from the tower centre to the core is compared in degrees after wrapping to
        // within 180, so cells within 55 degrees of it and above 5 + 6 × noise are breached.
        double off = Math.abs(Mth.wrapDegrees(Math.toDegrees(angle - toCore)));
        if (off < 55.0 && h > 5.0 + noise(x, z + y, 2) * 6.0) return st(Blocks.AIR);
        // The rim is jagged: cells above 24 - 7 × noise are removed.
        if (h > 24.0 - noise(x * 3, z * 3, 2) * 7.0) return st(Blocks.AIR);
        if (roll(x, y, z) < 0.05) return st(Blocks.AIR);
        // 5% of the remaining shell cells are holes, and every sixth layer from the basin is a
        // white band.
        return st(h % 6 == 0 ? Blocks.WHITE_CONCRETE : Blocks.LIGHT_GRAY_CONCRETE);
    }

    /** Lead storage casks and a row of lightning rods in the yard. */
    private BlockState yard(int x, int y, int z) {
        // No yard in variant 4, and only layers 4 to 6.
        if (y <= G || y > 6 || variant == 4) return null;
        // Casks on a 3-block grid, x 14, 17, 20 by z 33, 36, each two lead blocks under a slab
        // that solidFloor keeps props off.
        if (z >= 33 && z <= 36 && x >= 14 && x <= 20 && (x - 14) % 3 == 0 && (z - 33) % 3 == 0) {
            if (y <= 5) return st(ModBlocks.LEAD_BLOCK.get());
            return y == 6 ? st(Blocks.POLISHED_ANDESITE_SLAB) : null;
        }
        // Lightning rods at x 32, 34, 36 by z 35, 37, each on a brick plinth at layer 4.
        if (z >= 35 && z <= 37 && x >= 32 && x <= 37 && (x - 32) % 2 == 0 && (z - 35) % 2 == 0) {
            if (y == 4) return st(Blocks.STONE_BRICKS);
            if (y == 5) return st(Blocks.LIGHTNING_ROD);
        }
        return null;
    }

    /** Graphite-channel core: corium on the floor, a blown-out centre and
     *  stumps of fuel and rod channels in graphite. */
    private BlockState rbmkStack(int x, int y, int z) {
        if (lid(x, y, z)) return lidState(y, z);
        if (x < CORE_X - 4 || x > CORE_X + 4 || z < CORE_Z - 4 || z > CORE_Z + 4)
            return st(Blocks.AIR);
        int dx = x - CORE_X, dz = z - CORE_Z;
        double d = Math.sqrt(dx * dx + dz * dz);
        // Same corium floor as the vessel.
        if (y == 1) {
            boolean flow = d < 2.7 || x >= CORE_X + 1 && Math.abs(dz) <= 1 + (int) (noise(x, z, 2) * 2.0);
            return flow && roll(x, y, z) < 0.92 ? st(ModBlocks.COOLED_CORIUM.get())
                                                : st(Blocks.POLISHED_DEEPSLATE);
        }
        // Within 1.8 of the centre the stack is blown out down to a corium floor on layer 2.
        if (d < 1.8) return y == 2 ? st(ModBlocks.COOLED_CORIUM.get())
                                   : st(Blocks.AIR);
        // Stumps are shorter on the +x side: a noise of 0.5 gives top 2 there and 4 on the other
        // side.
        int top = x > CORE_X ? 1 + (int) (noise(x, z, 2) * 2.5)
                             : 2 + (int) (noise(x, z, 2) * 4.0);
        if (y <= top) return channelAt(x, z);
        // A cap sits one above a stump only on the -x side and only where noise exceeds 0.55.
        if (y == top + 1 && x < CORE_X && noise(x, z, 2) > 0.55)
            return st(ModBlocks.RBMK_CAP.get());
        return st(Blocks.AIR);
    }

    /** Channels on even parity with graphite between them; a sublattice of them holds control rods. */
    private static BlockState channelAt(int x, int z) {
        // Example: (20, 20) is even with 10 + 10 = 20, a multiple of 4, so a rod channel; (22, 20)
        // gives 21, so a fuel channel; (21, 20) is odd, so graphite.
        if ((x + z) % 2 != 0) return st(ModBlocks.RBMK_GRAPHITE.get());
        return (x / 2 + z / 2) % 4 == 0
                ? st(ModBlocks.RBMK_ROD_CHANNEL.get())
                : st(ModBlocks.RBMK_FUEL_CHANNEL.get());
    }

    /** Red-and-white vent stack inside an iron-bar lattice. */
    private BlockState ventStack(int x, int y, int z) {
        int cx = CORE_X - 14, cz = CORE_Z + 12;
        int h = y - G;
        if (x < cx - 6 || x > cx + 6 || z < cz - 6 || z > cz + 6 || h < 0 || h > 27)
            return null;
        double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
        // A pad of polished andesite within 4.5 on the ground layer.
        if (h == 0) return d < 4.5 ? st(Blocks.POLISHED_ANDESITE) : null;
        int top = 26 - (int) (noise(x * 3, z * 3, 2) * 3.0);   // jagged top
        // Corner legs at (±3, ±3), 4.24 out, rise to h 22.
        if (Math.abs(x - cx) == 3 && Math.abs(z - cz) == 3 && h <= 22)
            return st(Blocks.IRON_BARS);
        // Every fourth layer up to h 22 a bar ring between 2.9 and 3.7 out braces the lattice,
        // with 15% of it missing.
        if (h % 4 == 0 && h <= 22 && d >= 2.9 && d < 3.7)
            return roll(x, y, z) < 0.15 ? st(Blocks.AIR)
                                        : st(Blocks.IRON_BARS);
        // The flue within 1.2 is cleared up to top, and the shell to 2.2 alternates every 3
        // layers: h 1 and 2 red, 3 to 5 white, 6 to 8 red; above top both return null.
        if (d <= 1.2) return h > top ? null : st(Blocks.AIR);
        if (d <= 2.2) return h > top ? null : st(h / 3 % 2 == 0
                ? Blocks.RED_CONCRETE
                : Blocks.WHITE_CONCRETE);
        return null;
    }

    /** Arched shelter over the hall, with partly closed end walls and doorways. */
    private BlockState arch(int x, int y, int z) {
        // Spans x 11 to 31 and z 9 to 31, two cells past the hall at each z end, on layers 4 to
        // 14.
        if (x < CORE_X - 10 || x > CORE_X + 10 || z < CORE_Z - 11 || z > CORE_Z + 11 || y <= G || y > G + 11)
            return null;
        double dx = x - CORE_X, dy = y - G;
        // rr is the distance from the axis running along z at x = CORE_X on the ground layer.
        double rr = Math.sqrt(dx * dx + dy * dy);
        // The shell is the band from 9 to 10 out, with iron ribs every fourth z from z 9.
        if (rr >= 9.0 && rr < 10.0)
            return (z - (CORE_Z - 11)) % 4 == 0
                    ? st(Blocks.IRON_BLOCK)
                    : st(Blocks.WHITE_CONCRETE);
        // End walls at z 9 and 31 fill the arch up to 6 above ground, with a 3-wide, 3-high
        // opening at the centre.
        if ((z == CORE_Z - 11 || z == CORE_Z + 11) && rr < 9.0 && dy <= 6.0) {
            if (Math.abs(dx) <= 1.0 && dy <= 3.0) return st(Blocks.AIR);
            return (int) (Math.abs(dx) + dy) % 3 == 0
                    ? st(Blocks.IRON_BLOCK)
                    : st(Blocks.LIGHT_GRAY_CONCRETE);
        }
        // Null inside the arch lets hall() supply the walls and floor beneath it.
        return null;
    }

    /** Domed containment building with four steam generators inside. */
    private BlockState dome(int x, int y, int z) {
        // Same footprint as the hall, x 12 to 30 by z 11 to 29.
        if (x < 12 || x > 30 || z < 11 || z > 29 || y < G) return null;
        if (y == G) return (x + z) % 2 == 0 ? st(Blocks.POLISHED_ANDESITE) : st(Blocks.SMOOTH_STONE);
        double dx = x - CORE_X, dz = z - CORE_Z;
        double dh = Math.sqrt(dx * dx + dz * dz);
        int springline = 8;
        // Cylinder up to the springline, hemisphere above it.
        double r3 = y <= springline ? dh : Math.sqrt(dh * dh + (y - springline) * (y - springline));
        // Example: above the core at x 21, z 20, dh is 0 and r3 = y - 8, so only layer 17 is
        // shell; at and below the springline the shell ring lies 8.3 to 9.3 out.
        if (r3 >= 8.3 && r3 < 9.3) {
            // The breach faces the +x, +z diagonal with a 45-degree half-angle, above 5 + 4 ×
            // noise.
            double off = Math.abs(Mth.wrapDegrees(Math.toDegrees(Math.atan2(dz, dx) - Math.PI / 4)));
            if (off < 45.0 && y > 5.0 + noise(x, z + y, 3) * 4.0) return st(Blocks.AIR);
            // Above layer 14 the dome cap has holes where noise exceeds 0.55.
            if (y > springline + 6 && noise(x, z, 3) > 0.55) return st(Blocks.AIR);
            return Ruins.weather(st(y == springline ? Blocks.GRAY_CONCRETE : Blocks.LIGHT_GRAY_CONCRETE),
                    roll(x, y, z), true);
        }
        // Inside the shell only the generators are solid; every other cell of the footprint is
        // air, up to the top layer.
        if (r3 < 8.3) {
            BlockState sg = steamGenerator(x, y, z);
            if (sg != null) return sg;
        }
        return st(Blocks.AIR);
    }

    private BlockState steamGenerator(int x, int y, int z) {
        // Four generators 6 blocks from the core along each axis.
        int[][] at = {{15, 20}, {27, 20}, {21, 14}, {21, 26}};
        for (int[] c : at) {
            double d = Math.sqrt((x - c[0]) * (x - c[0]) + (z - c[1]) * (z - c[1]));
            // d ≤ 1.3 takes a centre and its four side neighbours but not the diagonals at 1.41,
            // so each is a plus-shaped column from layer 4 to 11 with an oxidized top.
            if (d <= 1.3 && y >= 4 && y <= 11)
                return st(y == 11 || roll(x, y, z) < 0.4 ? Blocks.OXIDIZED_COPPER : Blocks.WEATHERED_COPPER);
        }
        return null;
    }

    /** Water-filled pool with fuelled, glowing channels at the bottom centre. */
    private BlockState pool(int x, int y, int z) {
        // Spans x 16 to 26 and z 15 to 25 up to the ground layer.
        if (x < 16 || x > 26 || z < 15 || z > 25 || y > G) return null;
        if (y == 0) return st(Blocks.POLISHED_DEEPSLATE);
        // The andesite rim runs up to the ground layer, and the lab's bar railing stands on its
        // top ring.
        if (x == 16 || x == 26 || z == 15 || z == 25) return st(Blocks.POLISHED_ANDESITE);
        if (y == 1 && Math.abs(x - CORE_X) <= 1 && Math.abs(z - CORE_Z) <= 1)
            return ModBlocks.FUEL_CHANNEL.get().defaultBlockState()
                    .setValue(FuelChannelBlock.FUELED, true)
                    .setValue(FuelChannelBlock.GLOW, 2);
        // Water fills the rest of layers 1 to G, so the fuel channels lie under two layers of it.
        return st(Blocks.WATER);
    }

    /** Laboratory hall: windowed walls, bookshelves, desks, cauldrons and a
     *  railing around the pool. */
    private BlockState lab(int x, int y, int z) {
        // Same footprint as the hall, x 12 to 30 by z 11 to 29.
        if (x < CORE_X - 9 || x > CORE_X + 9 || z < CORE_Z - 9 || z > CORE_Z + 9 || y < G)
            return null;
        boolean wall = x == CORE_X - 9 || x == CORE_X + 9 || z == CORE_Z - 9 || z == CORE_Z + 9;
        if (y == G) return wall ? st(Blocks.STONE_BRICKS)
                        : ((x + z) % 2 == 0 ? st(Blocks.SMOOTH_STONE)
                                            : st(Blocks.POLISHED_ANDESITE));
        // The roof on layer 11 stands only where int(2.5 × noise) is 0.
        int cut = 11 - (int) (noise(x, z, 4) * 2.5);
        if (y > cut) return st(Blocks.AIR);
        // 10% of the roof is missing, and weathering uses a roll at y + 1 so it is independent of
        // that gap roll.
        if (y == G + 8) return roll(x, y, z) < 0.1 ? st(Blocks.AIR)
                : Ruins.weather(st(Blocks.STONE_BRICKS), roll(x, y + 1, z), true);
        if (wall) {
            // Doorway at (12, 17), matching the control room's opening.
            if (x == CORE_X - 9 && z == CORE_Z - 3 && y <= G + 2) return st(Blocks.AIR);
            // Doorway on the z = 29 side, x 20 and 21, up to layer 6.
            if (z == CORE_Z + 9 && x >= CORE_X - 1 && x <= CORE_X && y <= G + 3) return st(Blocks.AIR);
            // Posts fall every 4 blocks along each wall, counted from its low corner.
            boolean post = (x == CORE_X - 9 || x == CORE_X + 9) ? (z - (CORE_Z - 9)) % 4 == 0 : (x - (CORE_X - 9)) % 4 == 0;
            // Windows between the posts on layers 6 to 8.
            if (!post && y >= G + 3 && y <= G + 5)
                return Ruins.weather(st(Blocks.GLASS_PANE), roll(x, y, z), true);
            return Ruins.weather(st(y <= G + 2 ? Blocks.STONE_BRICKS
                    : Blocks.WHITE_CONCRETE), roll(x, y, z), true);
        }
        // Bookshelves along the inside of the north wall.
        if (z == CORE_Z - 8 && x >= CORE_X - 7 && x <= CORE_X - 3 && y <= G + 2)
            return st(Blocks.BOOKSHELF);
        // Physics desks at x 14, z 20 and 23.
        if (y == G + 1 && x == CORE_X - 7 && (z == CORE_Z || z == CORE_Z + 3))
            return ModBlocks.PHYSICS_DESK.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST);
        // Cauldrons at x 27, z 13 and 14.
        if (y == G + 1 && x == CORE_X + 6 && (z == CORE_Z - 7 || z == CORE_Z - 6))
            return st(Blocks.CAULDRON);
        // Railing of bars on layer 4 around the square 16 to 26 by 15 to 25, right over the pool
        // rim, with one gap at x 21 on the z = 25 side.
        if (y == G + 1 && (x == CORE_X - 5 || x == CORE_X + 5) && z >= CORE_Z - 5 && z <= CORE_Z + 5
                || y == G + 1 && (z == CORE_Z - 5 || z == CORE_Z + 5) && x >= CORE_X - 5 && x <= CORE_X + 5)
            return st(z == CORE_Z + 5 && x == CORE_X ? Blocks.AIR
                                                     : Blocks.IRON_BARS);
        return st(Blocks.AIR);
    }

    /** Grassed courtyard with three oak trees. */
    private BlockState courtyard(int x, int y, int z) {
        // Same footprint as the turbine hall, x 30 to 38 by z 6 to 33; at x = 30 the lab wall wins
        // because base() tries it first.
        if (x < CORE_X + 9 || x > CORE_X + 17 || z < CORE_Z - 14 || z > CORE_Z + 13 || y < G) return null;
        if (y == G) return st(Blocks.GRASS_BLOCK);
        // Trees at (34, 10), (35, 19) and (33, 28).
        int[][] trees = {{CORE_X + 13, CORE_Z - 10}, {CORE_X + 14, CORE_Z - 1}, {CORE_X + 12, CORE_Z + 8}};
        for (int[] t : trees) {
            // The ground layer returns earlier, so trunks run from layer 4 to 8.
            if (x == t[0] && z == t[1] && y <= G + 5)
                return st(Blocks.OAK_LOG);
            // The vertical offset is weighted by 1.4 in its square, flattening the crown: one
            // above the trunk top and one to the side gives sqrt(1 + 1.4) = 1.55, inside 2.5.
            double d = Math.sqrt((x - t[0]) * (x - t[0]) + (z - t[1]) * (z - t[1]) + (y - (G + 5)) * (y - (G + 5)) * 1.4);
            // Leaves start on layer 7 and are persistent so they don't decay, with 8% missing; the
            // first tree whose trunk or crown covers a cell decides it.
            if (y >= G + 4 && d <= 2.5 && roll(x, y, z) < 0.92)
                return Blocks.OAK_LEAVES
                        .defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        }
        // Air up to layer 17, the same height base clears to.
        return y <= G + 14 ? st(Blocks.AIR) : null;
    }

    /** Water tower: four wall legs under a copper tank filled with water. */
    private BlockState waterTower(int x, int y, int z) {
        int cx = CORE_X - 14, cz = CORE_Z + 12;
        int h = y - G;
        // Only h 1 to 13 is claimed, so the ground layer under the tower comes from ground().
        if (x < cx - 4 || x > cx + 4 || z < cz - 4 || z > cz + 4 || h < 1 || h > 13) return null;
        // Legs at (±2, ±2) rise to h 8, and postProcess gives these walls their shape update.
        if (Math.abs(x - cx) == 2 && Math.abs(z - cz) == 2 && h <= 8)
            return st(Blocks.STONE_BRICK_WALL);
        // The tank fills h 9 to 13 within 2.6 of the centre: floor and roof at h 9 and 13 and a
        // side beyond 1.6 in mixed oxidized and weathered copper, with water inside.
        double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
        // Tank: copper floor, roof and side, water inside.
        if (h >= 9 && d <= 2.6)
            return h == 9 || h == 13 || d > 1.6
                    ? st(roll(x, y, z) < 0.5 ? Blocks.OXIDIZED_CUT_COPPER
                                             : Blocks.WEATHERED_CUT_COPPER)
                    : st(Blocks.WATER);
        return null;
    }

    /** Props for an air cell above a floor: debris and contamination around
     *  the core, amethyst on scars, rubble along walls and moss elsewhere. */
    private BlockState dressing(int x, int y, int z, boolean second) {
        // The roll is shifted to z + 300 so props are independent of the block rolls at the same
        // cell.
        double r = roll(x, y, z + 300);
        // inHall covers x 13 to 29 and z 12 to 28, the inside of the hall's wall ring.
        boolean inHall = x > CORE_X - 9 && x < CORE_X + 9 && z > CORE_Z - 9 && z < CORE_Z + 9;
        double d = Math.sqrt((x - CORE_X) * (x - CORE_X) + (z - CORE_Z) * (z - CORE_Z));
        // A second pile layer is 60% cobblestone, the rest gravel.
        if (second) return r < 0.6 ? st(Blocks.COBBLESTONE)
                                   : st(Blocks.GRAVEL);
        if (variant == 4) {
            // In variant 4, 3% contamination within 7 of the pool centre, moss carpet on 28% of
            // floors, nothing else.
            if (inHall && d < 7.0 && r < 0.03) return st(ModBlocks.CONTAMINATION.get());
            if (r > 0.72) return st(Blocks.MOSS_CARPET);
            return st(Blocks.AIR);
        }
        // On scars stronger than 0.15, 18% of floors grow an upward-facing cluster.
        if (cascade && scar(x, z) > 0.15 && r < 0.18)
            return st(Blocks.AMETHYST_CLUSTER)
                    .setValue(AmethystClusterBlock.FACING, Direction.UP);
        if (inHall) {
            double s = blast(x, z);
            // Example at the core, where blast is 1: debris below 0.09, contamination to 0.15,
            // graphite to 0.24 in variants 1 and 3.
            if (r < 0.05 + s * 0.04) return st(ModBlocks.REACTOR_DEBRIS.get());
            if (r < 0.10 + s * 0.05) return st(ModBlocks.CONTAMINATION.get());
            if (graphiteCore() && r < 0.16 + s * 0.08)
                return st(ModBlocks.RBMK_GRAPHITE.get());
            // Rubble takes the band up to 0.10 + 0.05s + 0.25 × noise above the earlier ones: with
            // s 1 and noise 0.4 outside the graphite variants that is 0.15 to 0.25, all
            // cobblestone since r is under 0.3.
            if (r < 0.10 + s * 0.05 + 0.25 * noise(x, z, 3)) return r < 0.3
                    ? st(Blocks.COBBLESTONE)
                    : st(Blocks.GRAVEL);
        } else if (d < 27 && r < 0.018 * (1.0 - d / 27.0)) {
            // Outside the hall both chances fade linearly to 0 at 27 blocks: at d = 13.5 debris
            // takes r below 0.009 and contamination r from 0.009 to 0.015.
            return st(ModBlocks.REACTOR_DEBRIS.get());
        } else if (d < 27 && r < 0.03 * (1.0 - d / 27.0)) {
            return st(ModBlocks.CONTAMINATION.get());
        }
        // Rubble only on the first layer above ground near the walls, 30% of such cells,
        // two-thirds of it cobblestone.
        if (y == G + 1 && nearWall(x, z) && r < 0.3)
            return r < 0.2 ? st(Blocks.COBBLESTONE)
                           : st(Blocks.GRAVEL);
        // Moss carpet on the top 7% of rolls.
        if (r > 0.93) return st(Blocks.MOSS_CARPET);
        return st(Blocks.AIR);
    }

    /** Within two blocks of the hall walls, inside or outside. */
    private static boolean nearWall(int x, int z) {
        // x 10 to 32 and z 9 to 31 minus the inner block 13 to 29 by 12 to 28: the wall ring at
        // 12/30 and 11/29 plus the two cells outside it.
        return x >= 10 && x <= 32 && z >= 9 && z <= 31 && (x <= 12 || x >= 30 || z <= 11 || z >= 29);
    }

    /** Vines on air cells next to brick or concrete walls, above a random height. */
    private BlockState vine(int x, int y, int z) {
        BlockState v = null;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockState n = base(x + dir.getStepX(), y, z + localStepZ(dir));
            // Neighbours come from base, so props and other vines never carry vines; air, null and
            // fluid neighbours are skipped.
            if (n == null || n.isAir() || !n.getFluidState().isEmpty()) continue;
            if (!(n.is(Blocks.STONE_BRICKS)
                    || n.is(Blocks.MOSSY_STONE_BRICKS)
                    || n.is(Blocks.CRACKED_STONE_BRICKS)
                    || n.is(Blocks.LIGHT_GRAY_CONCRETE)
                    || n.is(Blocks.GRAY_CONCRETE)
                    || n.is(Blocks.WHITE_CONCRETE))) continue;
            // Both rolls ignore y and vary by face through z + 17 × ordinal, so a face either
            // carries vines from one start height upward or none; 20% of faces qualify.
            if (roll(x, 0, z + 17 * dir.ordinal()) > 0.20) continue;
            // The start height runs from layer 4 up to layer 10.
            if (y < G + 1 + (int) (roll(x, 1, z + 17 * dir.ordinal()) * 7)) continue;
            if (v == null) v = st(Blocks.VINE);
            // Each qualifying face adds its side to one vine state, so a cell between two walls
            // gets both faces.
            v = v.setValue(VineBlock.getPropertyForFace(dir), true);
        }
        return v;
    }
}
