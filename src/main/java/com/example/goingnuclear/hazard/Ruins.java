/*
 * Demolishes a reactor site in a repeatable way and leaves weathered ruins behind. A seeded
 * integer hash drives almost every random choice, so the same world and core position always give
 * the same ruin; value noise built on the hash shapes the broken skyline. Devastation fixes its
 * bounds and seed when constructed, then each step call clears, weathers and piles rubble on one
 * band of columns. pit and scatter are separate calls, and landAt moves the centre that scatter
 * uses. The static predicates decide which blocks column skips, and which blocks mark reactor or
 * wood debris.
 */
package com.example.goingnuclear.hazard;

import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.Tags;

/**
 * The aftermath of a meltdown: deterministic hashing and noise, weathering of surviving built blocks, and the gradual
 * demolition of the reactor site.
 */
public final class Ruins {

    private Ruins() {
    }

    /** Deterministic lattice hash → [0,1). */
    public static double hash(long seed, int x, int y, int z) {
        // Each coordinate is multiplied by its own odd 64-bit constant so that axes do not cancel.
        // The three xor-shift and multiply rounds then spread every input bit across the whole
        // word.
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (y * 0xC2B2AE3D27D4EB4FL) ^ (z * 0x165667B19E3779F9L);
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= (h >>> 31);
        // The top 53 bits scaled by 2^-53 fill a double's mantissa exactly, so the largest result
        // is (2^53-1)/2^53, just under 1.
        return (h >>> 11) * 0x1.0p-53;
    }

    /** Smoothstep-interpolated value noise in [0,1] on a grid of the given cell size. */
    public static double noise(long seed, int x, int z, int scale) {
        // floorDiv keeps negative coordinates in the correct cell. With x=-1 and scale=3, gx is -1
        // and fx is (−1+3)/3 = 2/3, not a negative fraction.
        int gx = Math.floorDiv(x, scale);
        int gz = Math.floorDiv(z, scale);
        double fx = (double) (x - gx * scale) / scale;
        double fz = (double) (z - gz * scale) / scale;
        // Smoothstep flattens the blend near cell edges. For example, fx=2/3 becomes 4/9·(3−4/3) =
        // 20/27 ≈ 0.74.
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        // Corners sit on a fixed y=7 layer of the 3D hash, and neighbouring cells share corner
        // values, so the noise is continuous across cell borders.
        double n00 = hash(seed, gx, 7, gz);
        double n10 = hash(seed, gx + 1, 7, gz);
        double n01 = hash(seed, gx, 7, gz + 1);
        double n11 = hash(seed, gx + 1, 7, gz + 1);
        return Mth.lerp(fz, Mth.lerp(fx, n00, n10), Mth.lerp(fx, n01, n11));
    }

    /** Derelict weathering for a surviving built block; anything not listed here is returned unchanged. */
    public static BlockState weather(BlockState s, double roll, boolean fullyExposed) {
        // A smaller roll means more decay, and roll is compared against fixed thresholds. Callers
        // may scale it above 1 to make changes rarer.
        Block b = s.getBlock();

        // built stone cracks and moulders
        if (b == Blocks.STONE_BRICKS) {
            // Below 0.35 the bricks crack; from 0.35 to 0.65 they turn mossy, but only when fully
            // exposed; otherwise they stay as they are.
            return roll < 0.35 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                    : (fullyExposed && roll < 0.65 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState() : s);
        }
        if (b == Blocks.COBBLESTONE) {
            return fullyExposed && roll < 0.45 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : s;
        }
        if (b == Blocks.DEEPSLATE_BRICKS) {
            return roll < 0.4 ? Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState() : s;
        }
        if (b == Blocks.DEEPSLATE_TILES) {
            return roll < 0.4 ? Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState() : s;
        }
        if (b == Blocks.POLISHED_BLACKSTONE_BRICKS) {
            return roll < 0.4 ? Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : s;
        }
        if (b == Blocks.NETHER_BRICKS) {
            return roll < 0.4 ? Blocks.CRACKED_NETHER_BRICKS.defaultBlockState() : s;
        }
        // glass and windows shatter and are mostly gone
        if (s.is(BlockTags.IMPERMEABLE) || b == Blocks.GLASS_PANE || s.is(Tags.Blocks.GLASS_PANES)) {
            return roll < 0.8 ? Blocks.AIR.defaultBlockState() : s;
        }
        // copper oxidises by up to three stages
        if (b instanceof WeatheringCopper) {
            BlockState out = s;
            // A fully exposed block always ages three stages. Otherwise it has an even chance of
            // aging a single stage.
            int steps = fullyExposed ? 3 : (roll < 0.5 ? 1 : 0);
            for (int i = 0; i < steps; i++) {
                // getNext is empty at the last oxidation stage, so orElse stops there.
                // withPropertiesOf(s) carries shape properties such as stair facing onto each new
                // stage.
                out = WeatheringCopper.getNext(out.getBlock()).map(n -> n.withPropertiesOf(s)).orElse(out);
            }
            return out;
        }
        return s;
    }

    /**
     * A scouring that erodes the reactor site column by column across many ticks, so the structure visibly dies rather
     * than popping into ruin. Call {@link #step} slice by slice until every slice is done.
     */
    public static final class Devastation {

        private static final int MARGIN = 10;
        private static final int ABOVE = 24;

        private final int margin;

        private final ServerLevel level;
        private final long seed;
        private final BlockPos core;
        private final BlockPos boxMin;
        private final BlockPos boxMax;
        private final int x0;
        private final int z0;
        private final int x1;
        private final int z1;
        private final int floor;
        private final int top;
        /**
         * Half the larger horizontal side plus the margin. A 20×12 box with margin 10 gives 20.
         */
        private final double reach;

        /**
         * Defaults to the core until landAt is called.
         */
        private BlockPos land;

        public Devastation(ServerLevel level, BlockPos core, BlockPos min, BlockPos max) {
            this(level, core, min, max, MARGIN, ABOVE);
        }

        public Devastation(ServerLevel level, BlockPos core, BlockPos min, BlockPos max, int margin, int above) {
            this.margin = margin;
            this.level = level;
            this.core = core;
            this.boxMin = min;
            this.boxMax = max;
            // Mixing the core position into the world seed gives each reactor its own pattern, and
            // that pattern is repeatable.
            this.seed = level.getSeed() ^ core.asLong();
            this.x0 = min.getX() - margin;
            this.z0 = min.getZ() - margin;
            this.x1 = max.getX() + margin;
            this.z1 = max.getZ() + margin;
            this.floor = min.getY();
            this.top = max.getY() + above;
            this.reach = Math.max(max.getX() - min.getX(), max.getZ() - min.getZ()) / 2.0 + margin;
            this.land = core;
        }

        /** Centre around which {@link #scatter} sets down debris. */
        public void landAt(BlockPos p) {
            this.land = p;
        }

        /** Demolish one slice of the footprint's columns, the slices being split along x. */
        public void step(int slice, int slices) {
            // The inclusive width is split with integer division, so the slices tile the range
            // with no gaps. With span 41 and 4 slices the boundaries are offsets 0, 10, 20, 30 and
            // 41. slices must be positive.
            int span = x1 - x0 + 1;
            int a = x0 + span * slice / slices;
            int b = x0 + span * (slice + 1) / slices;
            for (int x = a; x < b; x++) {
                for (int z = z0; z <= z1; z++) {
                    column(x, z);
                }
            }
        }

        private boolean inReactor(int x, int z) {
            return x >= boxMin.getX() && x <= boxMax.getX() && z >= boxMin.getZ() && z <= boxMax.getZ();
        }

        private void column(int x, int z) {
            // Columns in unloaded chunks are skipped and stay intact.
            if (!level.hasChunkAt(new BlockPos(x, floor, z))) {
                return;
            }
            double d = Math.sqrt((double) (x - core.getX()) * (x - core.getX()) + (double) (z - core.getZ()) * (z - core.getZ()));
            // Strength is 1 within 0.15·reach of the core and falls to 0 at 1.15·reach. With reach
            // 20, d=13 gives 1.15−0.65 = 0.5.
            double strength = Mth.clamp(1.15 - d / reach, 0.0, 1.0);
            double n = noise(seed, x, z, 3);
            // over the reactor almost everything comes down; around it the remaining height is patchy and grows with distance
            int keep = inReactor(x, z) ? floor + (int) (n * 3)
                    : floor + (int) ((top - floor) * (1.0 - strength) * (0.3 + 0.7 * n));

            int rubble = 0;
            boolean reactorRubble = false;
            boolean wood = false;
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

            // Clears from the top down to keep+1, so keep itself survives.
            for (int y = top; y > keep; y--) {
                p.set(x, y, z);
                BlockState s = level.getBlockState(p);
                if (untouchable(level, p, s)) {
                    continue;
                }
                if (reactorPart(s)) {
                    reactorRubble = true;
                }
                if (burnable(s)) {
                    wood = true;
                }
                // About 40% of removed blocks count toward the rubble pile, and the count is fixed
                // by position.
                if (hash(seed, x, y, z) < 0.4) {
                    rubble++;
                }
                // UPDATE_CLIENTS sends the change to clients without neighbour updates, so
                // removing a block does not set off reactions in the blocks around it.
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }

            // the surviving walls: weathered, worst near the core
            for (int y = keep; y >= floor; y--) {
                p.set(x, y, z);
                BlockState s = level.getBlockState(p);
                if (untouchable(level, p, s)) {
                    continue;
                }
                // The roll is scaled by 1.1−0.6·strength, which is 0.5 at the core and 1.1 at the
                // edge. Near the core the glass, brick and copper thresholds are therefore crossed
                // far more often. Passing false means no moss appears here.
                BlockState w = weather(s, hash(seed, x, y, z) * (1.1 - strength * 0.6), false);
                // weather returns the same instance when nothing changes, so a reference
                // comparison avoids needless writes.
                if (w != s) {
                    level.setBlock(p, w, Block.UPDATE_CLIENTS);
                }
            }

            // settle the slide: rubble mounds and the odd fire where woodwork was torn down
            int ground = keep;
            // Walks down through air to the first solid block, stopping at floor−4 at the lowest.
            while (ground > floor - 4 && level.getBlockState(p.set(x, ground, z)).isAir()) {
                ground--;
            }
            // at most three blocks of rubble, about one per two rubble rolls above
            int pile = Math.min(3, (rubble + 1) / 2);
            for (int i = 1; i <= pile; i++) {
                p.set(x, ground + i, z);
                // The pile stops at the first occupied cell rather than overwriting it.
                if (!level.getBlockState(p).isAir()) {
                    break;
                }
                // The z offset keeps this roll independent of the earlier per-block hash at the
                // same position.
                double r = hash(seed, x, ground + i, z + 31);
                BlockState b;
                // With reactor debris in the column, r below 0.25 gives debris and 0.25 to 0.45
                // gives graphite. Anything higher falls through to the stone mix: cobblestone
                // below 0.55, gravel below 0.8, otherwise andesite.
                if (reactorRubble && r < 0.45) {
                    b = r < 0.25 ? ModBlocks.REACTOR_DEBRIS.get().defaultBlockState() : ModBlocks.GRAPHITE_MODERATOR.get().defaultBlockState();
                } else {
                    b = r < 0.55 ? Blocks.COBBLESTONE.defaultBlockState()
                            : (r < 0.8 ? Blocks.GRAVEL.defaultBlockState() : Blocks.ANDESITE.defaultBlockState());
                }
                level.setBlock(p, b, Block.UPDATE_CLIENTS);
            }
            // A fixed y of 3 gives one fire roll per column. UPDATE_ALL lets the fire interact
            // with its neighbours.
            if (wood && hash(seed, x, 3, z) < 0.25) {
                p.set(x, ground + pile + 1, z);
                if (level.getBlockState(p).isAir()) {
                    level.setBlock(p, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }

        /** The floor under the core becomes a ragged patch of corium at the centre and cooled corium around it. */
        public void pit() {
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    // Only offsets within radius 3.2 qualify, so the 7×7 corners (d≈4.24) drop
                    // out. The keep threshold 1.05−0.25·d always passes at the centre and is 0.55
                    // at d=2 and 0.3 at d=3. The hash uses relative offsets together with the site
                    // seed.
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d > 3.2 || hash(seed, dx, 1, dz) > 1.05 - d * 0.25) {
                        continue;
                    }
                    p.set(core.getX() + dx, floor, core.getZ() + dz);
                    // Unbreakable floor blocks are left alone.
                    if (level.getBlockState(p).getDestroySpeed(level, p) < 0.0F) {
                        continue;
                    }
                    Block floorBlock = dx == 0 && dz == 0 ? ModBlocks.CORIUM.get() : ModBlocks.COOLED_CORIUM.get();
                    level.setBlock(p, floorBlock.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }

        /** Carry the wrecking a ways out: lumps of reactor debris and graphite set down across the land. */
        public void scatter(int count) {
            for (int i = 0; i < count; i++) {
                // These rolls come from the level's random source rather than the hash, so
                // scattered debris differs between runs.
                double a = level.random.nextDouble() * Math.PI * 2;
                // The distance runs from 0.6·reach up to 28 blocks beyond that.
                double r = reach * 0.6 + level.random.nextDouble() * 28;
                int x = land.getX() + (int) Math.round(Math.cos(a) * r);
                int z = land.getZ() + (int) Math.round(Math.sin(a) * r);
                if (!level.hasChunkAt(new BlockPos(x, land.getY(), z))) {
                    continue;
                }
                // The heightmap gives the first y above the highest motion-blocking, non-leaf
                // block.
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos p = new BlockPos(x, y, z);
                // Debris lands only in air, and only on a block whose top face is sturdy.
                if (!level.getBlockState(p).isAir() || !level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) {
                    continue;
                }
                // About one lump in three is graphite.
                boolean graphite = level.random.nextInt(3) == 0;
                level.setBlock(p, (graphite ? ModBlocks.GRAPHITE_MODERATOR.get() : ModBlocks.REACTOR_DEBRIS.get()).defaultBlockState(), Block.UPDATE_ALL);
                if (graphite && level.getBlockState(p.above()).isAir()) {
                    // graphite is flammable — a wrecked pile smoulders
                    level.setBlock(p.above(), Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * Air, anything holding fluid, unbreakable blocks (negative destroy speed) and either corium
     * block are never cleared or weathered. This lets column pass over a pit made earlier without
     * disturbing it.
     */
    static boolean untouchable(ServerLevel level, BlockPos p, BlockState s) {
        return s.isAir() || !s.getFluidState().isEmpty() || s.getDestroySpeed(level, p) < 0.0F
                || s.is(ModBlocks.CORIUM.get()) || s.is(ModBlocks.COOLED_CORIUM.get());
    }

    /**
     * Any of these blocks among the cleared ones lets the rubble pile include reactor debris and
     * graphite.
     */
    static boolean reactorPart(BlockState s) {
        return s.is(ModBlocks.REACTOR_CASING.get()) || s.is(ModBlocks.GRAPHITE_MODERATOR.get())
                || s.is(ModBlocks.FUEL_CHANNEL.get()) || s.is(ModBlocks.CONTROL_ROD.get())
                || s.is(ModBlocks.REACTOR_GLASS.get()) || s.is(ModBlocks.REACTOR_NOZZLE.get())
                || s.is(ModBlocks.RBMK_FUEL_CHANNEL.get()) || s.is(ModBlocks.RBMK_ROD_CHANNEL.get())
                || s.is(ModBlocks.RBMK_CAP.get()) || s.is(ModBlocks.RBMK_GRAPHITE.get())
                || s.is(ModBlocks.RBMK_NOZZLE.get());
    }

    /**
     * Any of these blocks among the cleared ones allows the column's fire roll.
     */
    static boolean burnable(BlockState s) {
        return s.is(BlockTags.PLANKS) || s.is(BlockTags.LOGS) || s.is(BlockTags.WOOL)
                || s.is(BlockTags.WOODEN_STAIRS) || s.is(BlockTags.WOODEN_SLABS);
    }
}
