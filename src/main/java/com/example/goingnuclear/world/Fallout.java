/*
 * Keeps a sparse grid of fallout intensity, one float per 20-block cell, stored with the level as
 * saved data. release adds a Gaussian blob and records its position as a source. On the overworld,
 * the tick handler runs update every 100 ticks: it shifts values downwind, spreads them to the
 * four neighbours, decays them, and drops cells that are weak or too far from every source. Every
 * 4 ticks it samples the grid near each player to kill vegetation, blacken grass and show
 * particles. Wind direction and speed drift at random and are saved with the grid.
 */
package com.example.goingnuclear.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3f;

/**
 * Radioactive fallout: a 2D grid of intensity over the world.
 * Each release is carried downwind, slowly diffused, and slowly dies off
 * to nothing.
 */
public class Fallout extends SavedData {

    public static final int CELL = 20;             // blocks per grid cell
    public static final int MAX_RADIUS_CELLS = 25; // hard limit: 500 blocks around the source
    private static final int UPDATE_INTERVAL = 100; // 5 seconds

    private static final String NAME = "goingnuclear_fallout";

    /**
     * Keys are packed cell coordinates. A missing key reads as zero intensity.
     */
    private final Map<Long, Float> cells = new HashMap<>();
    /**
     * Every release appends its block position, duplicates included. The list only bounds how far
     * cells may travel, and it is cleared once the grid empties.
     */
    private final List<BlockPos> sources = new ArrayList<>();
    private float windAngle = 0.7F;  // radians; slowly drifts
    /**
     * After the first update it stays clamped to 0.15–0.9. load falls back to 0.5 when the tag
     * lacks it.
     */
    private float windSpeed = 0.5F;  // scales the downwind transport per update

    public static Fallout get(ServerLevel lvl) {
        // Returns the level's shared instance, loaded through load or created empty the first time
        // NAME is looked up.
        return lvl.getDataStorage().computeIfAbsent(new Factory<>(Fallout::new, Fallout::load, null), NAME);
    }

    private static long key(int cx, int cz) {
        // cx goes in the high 32 bits. cz is masked so a negative value does not sign-extend over
        // cx: cx=1, cz=-1 packs to 0x00000001FFFFFFFF, and keyX/keyZ give back 1 and -1.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    private static int keyX(long k) {
        // The arithmetic shift keeps a negative cx negative.
        return (int) (k >> 32);
    }

    private static int keyZ(long k) {
        return (int) k;
    }

    // ---- Queries ----

    /** Bilinearly interpolated intensity at a block position. */
    public double at(double x, double z) {
        if (cells.isEmpty()) return 0;
        // Cell centers are the sampling points: the cell center (cx+0.5)*CELL is half a cell away from the corner.
        double fx = (x / CELL) - 0.5;
        double fz = (z / CELL) - 0.5;
        int x0 = Mth.floor(fx);
        int z0 = Mth.floor(fz);
        double tx = fx - x0;
        double tz = fz - z0;
        double v00 = cell(x0, z0);
        double v10 = cell(x0 + 1, z0);
        double v01 = cell(x0, z0 + 1);
        double v11 = cell(x0 + 1, z0 + 1);
        return Mth.lerp(tz, Mth.lerp(tx, v00, v10), Mth.lerp(tx, v01, v11));
    }

    public float cell(int cx, int cz) {
        return cells.getOrDefault(key(cx, cz), 0F);
    }

    /**
     * Removes every cell whose centre lies within radius blocks (Euclidean, XZ only) of the point
     * and returns how many were removed.
     */
    public int clearAround(double x, double z, int radius) {
        int removed = 0;
        Iterator<Map.Entry<Long, Float>> it = cells.entrySet().iterator();
        while (it.hasNext()) {
            long k = it.next().getKey();
            double cx = (keyX(k) + 0.5) * CELL;
            double cz = (keyZ(k) + 0.5) * CELL;
            if (Math.hypot(cx - x, cz - z) <= radius) {
                it.remove();
                removed++;
            }
        }
        // Sources matter only while cells exist, so an emptied grid lets later releases start with
        // a fresh range.
        if (cells.isEmpty()) {
            sources.clear();
        }
        if (removed > 0) {
            setDirty();
        }
        return removed;
    }

    public boolean isEmpty() {
        return cells.isEmpty();
    }

    /**
     * Block-space wind vector: the direction cosine/sine scaled by speed.
     */
    public float windX() {
        return Mth.cos(windAngle) * windSpeed;
    }

    public float windZ() {
        return Mth.sin(windAngle) * windSpeed;
    }

    /**
     * Returns the field itself, so a caller's changes affect later range checks.
     */
    public List<BlockPos> sources() {
        return sources;
    }

    // ---- Injection ----

    /** Injects a Gaussian blob of radioactivity, scaled by strength, at the given center. */
    public void release(BlockPos pos, double strength) {
        sources.add(pos);
        // floorDiv keeps negative coordinates in the right cell: x=-1 maps to cell -1, not 0.
        int ccx = Math.floorDiv(pos.getX(), CELL);
        int ccz = Math.floorDiv(pos.getZ(), CELL);
        double sigma = 2.2;
        int span = 6;
        for (int dx = -span; dx <= span; dx++) {
            for (int dz = -span; dz <= span; dz++) {
                double d2 = dx * dx + dz * dz;
                float v = (float) (strength * Math.exp(-d2 / (2 * sigma * sigma)));
                // With strength 100 the centre gets 100, and a cell 3 away gets
                // 100·exp(-9/9.68)≈39.5. A strength of 0.5 or less adds nothing, not even at the
                // centre.
                if (v > 0.5F) {
                    // Sums with existing values, so repeated releases stack.
                    cells.merge(key(ccx + dx, ccz + dz), v, Float::sum);
                }
            }
        }
        setDirty();
    }

    // ---- Evolution ----

    private void update(ServerLevel lvl) {
        // Skips the wind drift as well, so wind only changes while fallout exists.
        if (cells.isEmpty()) return;

        // The wind slowly rotates and changes strength.
        windAngle += (lvl.random.nextFloat() - 0.5F) * 0.12F;
        windSpeed = Mth.clamp(windSpeed + (lvl.random.nextFloat() - 0.5F) * 0.06F, 0.15F, 0.9F);

        double ox = Math.cos(windAngle);
        double oz = Math.sin(windAngle);
        // Advection is split between the X and Z neighbours in proportion to the wind's components.
        double mag = Math.abs(ox) + Math.abs(oz);
        double shareX = Math.abs(ox) / mag;
        double shareZ = Math.abs(oz) / mag;
        int tx = ox >= 0 ? 1 : -1;
        int tz = oz >= 0 ? 1 : -1;

        // At speed 0.5, 8% of each cell moves downwind per update.
        float advect = 0.16F * windSpeed;
        float diff = 0.012F;

        // Writing into a fresh map makes every cell spread its pre-update value. Updating in place
        // would let mass travel several cells in one pass, depending on iteration order.
        Map<Long, Float> next = new HashMap<>();
        for (Map.Entry<Long, Float> e : cells.entrySet()) {
            long k = e.getKey();
            float v = e.getValue();
            int cx = keyX(k);
            int cz = keyZ(k);
            // stay + advect·(shareX+shareZ) + 4·diff = 1, so nothing is lost before decay. At the
            // top speed 0.9, stay is 0.808.
            float stay = 1F - advect - 4 * diff;
            next.merge(k, v * stay, Float::sum);
            next.merge(key(cx + tx, cz), (float) (v * advect * shareX), Float::sum);
            next.merge(key(cx, cz + tz), (float) (v * advect * shareZ), Float::sum);
            next.merge(key(cx + 1, cz), v * diff, Float::sum);
            next.merge(key(cx - 1, cz), v * diff, Float::sum);
            next.merge(key(cx, cz + 1), v * diff, Float::sum);
            next.merge(key(cx, cz - 1), v * diff, Float::sum);
        }

        cells.clear();
        for (Map.Entry<Long, Float> e : next.entrySet()) {
            // Removes 0.25% per update, which is once every 100 ticks.
            float v = e.getValue() * 0.9975F; // gradual decay
            long k = e.getKey();
            // Dropping values under 0.4 stops diffusion tails from growing the map forever. Cells
            // more than 25 cells from every source on either axis are removed, and with no sources
            // recorded every cell fails this check.
            if (v < 0.4F || !withinRange(keyX(k), keyZ(k))) {
                continue;
            }
            cells.put(k, v);
        }

        if (cells.isEmpty()) {
            sources.clear();
        }
        setDirty();
    }

    /**
     * True if the cell lies in the 51×51-cell square centred on any source's cell.
     */
    private boolean withinRange(int cx, int cz) {
        for (BlockPos s : sources) {
            int sx = Math.floorDiv(s.getX(), CELL);
            int sz = Math.floorDiv(s.getZ(), CELL);
            if (Math.abs(cx - sx) <= MAX_RADIUS_CELLS && Math.abs(cz - sz) <= MAX_RADIUS_CELLS) {
                return true;
            }
        }
        return false;
    }

    // ---- Tick: evolution and its effects on the world ----

    public static void onLevelTick(LevelTickEvent.Post ev) {
        // Only the server overworld evolves or blights. Other dimensions return at once.
        if (!(ev.getLevel() instanceof ServerLevel lvl) || lvl.dimension() != Level.OVERWORLD) return;
        Fallout data = get(lvl);
        if (data.isEmpty()) return;

        long t = lvl.getGameTime();
        // Game-time modulo: evolve every 100 ticks, blight every 4.
        if (t % UPDATE_INTERVAL == 0) {
            data.update(lvl);
        }
        if (t % 4 == 0) {
            data.blightAroundPlayers(lvl, t);
        }
    }

    private void blightAroundPlayers(ServerLevel level, long time) {
        for (ServerPlayer plr : level.players()) {
            // Blackened ground and dead foliage around the player.
            for (int i = 0; i < 10; i++) {
                // nextInt(97)-48 gives offsets from -48 to 48 inclusive.
                int x = plr.getBlockX() + level.random.nextInt(97) - 48;
                int z = plr.getBlockZ() + level.random.nextInt(97) - 48;
                double c = at(x + 0.5, z + 0.5);
                // Columns below intensity 4, and columns whose chunk is not loaded, are skipped.
                if (c < 4.0 || !level.hasChunkAt(new BlockPos(x, 64, z))) continue;
                // The heightmap gives the first free Y, so subtracting 1 gives the top block.
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                // c=60 gives a 0.2 chance, and any c of 240 or more is capped at 0.8.
                double p = Math.min(0.8, c / 300.0);
                if (level.random.nextDouble() > p) continue;
                wither(level, new BlockPos(x, y, z), c);
            }
            // Contamination particles rising above the player.
            if (time % 8 == 0) {
                for (int i = 0; i < 18; i++) {
                    double x = plr.getX() + (level.random.nextDouble() - 0.5) * 40;
                    double z = plr.getZ() + (level.random.nextDouble() - 0.5) * 40;
                    double c = at(x, z);
                    if (c < 2.0) continue;
                    // c=2 gives 0.175, and any c of 68 or more always passes.
                    if (level.random.nextDouble() > Math.min(1.0, c / 80.0 + 0.15)) continue;
                    double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z)) + 0.4 + level.random.nextDouble() * 2.5;
                    // Sent to this player only, so each player sees their own surroundings.
                    level.sendParticles(plr, new DustParticleOptions(new Vector3f(0.45F, 1.0F, 0.2F), 1.3F), false, x, y, z, 1, 0.1, 0.1, 0.1, 0.0);
                    if (level.random.nextInt(3) == 0) {
                        level.sendParticles(plr, ParticleTypes.ASH, false, x, y, z, 1, 0.2, 0.2, 0.2, 0.0);
                    }
                }
            }
        }
    }

    /**
     * Checks the given block and the three below it, and changes only the first match. Leaves
     * vanish. Grass becomes podzol, or coarse dirt above 40, and podzol becomes coarse dirt above
     * 40. Small plants and crops die, becoming dead bushes up to 20 and vanishing above it. Blocks
     * that match nothing are passed over.
     */
    public static void wither(ServerLevel level, BlockPos top, double c) {
        for (int dy = 0; dy < 4; dy++) {
            BlockPos pos = top.below(dy);
            BlockState s = level.getBlockState(pos);
            if (s.is(BlockTags.LEAVES)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                return;
            }
            if (s.is(Blocks.GRASS_BLOCK)) {
                level.setBlock(pos, c > 40 ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.PODZOL.defaultBlockState(), Block.UPDATE_ALL);
                return;
            }
            if (s.is(Blocks.PODZOL) && c > 40) {
                level.setBlock(pos, Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_ALL);
                return;
            }
            if (s.is(BlockTags.FLOWERS) || s.is(BlockTags.SAPLINGS) || s.is(Blocks.SHORT_GRASS) || s.is(Blocks.FERN)
                    || s.is(Blocks.TALL_GRASS) || s.is(Blocks.LARGE_FERN) || s.is(BlockTags.CROPS)) {
                level.setBlock(pos, c > 20 ? Blocks.AIR.defaultBlockState() : Blocks.DEAD_BUSH.defaultBlockState(), Block.UPDATE_ALL);
                return;
            }
        }
    }

    // ---- Persistence ----

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider regs) {
        // Keys and values are parallel lists: entry i of one pairs with entry i of the other.
        ListTag keys = new ListTag();
        ListTag values = new ListTag();
        for (Map.Entry<Long, Float> e : cells.entrySet()) {
            keys.add(LongTag.valueOf(e.getKey()));
            values.add(FloatTag.valueOf(e.getValue()));
        }
        tag.put("Keys", keys);
        tag.put("Values", values);
        tag.putLongArray("Sources", sources.stream().mapToLong(BlockPos::asLong).toArray());
        tag.putFloat("WindAngle", windAngle);
        tag.putFloat("WindSpeed", windSpeed);
        return tag;
    }

    public static Fallout load(CompoundTag tag, HolderLookup.Provider registries) {
        Fallout f = new Fallout();
        // 4 and 5 are the NBT type ids for long and float tags.
        ListTag keys = tag.getList("Keys", 4);
        ListTag values = tag.getList("Values", 5);
        // If the lists differ in length, only the shorter length is read.
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            f.cells.put(((LongTag) keys.get(i)).getAsLong(), values.getFloat(i));
        }
        for (long l : tag.getLongArray("Sources")) {
            f.sources.add(BlockPos.of(l));
        }
        // A missing WindAngle reads as 0.
        f.windAngle = tag.getFloat("WindAngle");
        f.windSpeed = tag.contains("WindSpeed") ? tag.getFloat("WindSpeed") : 0.5F;
        return f;
    }
}
