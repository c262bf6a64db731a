package com.example.goingnuclear.hazard;

import com.example.goingnuclear.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Whether a closed dome of concrete or lead stands around a reactor, found by letting air spread
 * outward from the reactor box: if it gets away, the dome is open.
 */
public final class Containment {
    /** How far beyond the reactor box a dome may stand; air that gets farther has escaped. */
    private static final int REACH = 16;
    /** Cells walked at most before the dome counts as open. */
    private static final int MAX_CELLS = 32768;
    /**
     * The common concrete tag shared by mods.
     */
    private static final TagKey<Block> CONCRETE = BlockTags.create(ResourceLocation.parse("c:concrete"));

    /**
     * @param sealed whether the reactor box is enclosed
     * @param volume air blocks between the box and the dome, 0 when open
     */
    public record Result(boolean sealed, int volume) {}

    private static final Result OPEN = new Result(false, 0);

    private Containment() {}

    public static Result scan(ServerLevel level, BlockPos boxMin, BlockPos boxMax) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // Every queued position goes into seen first, so each cell is queued at most once.
        Set<BlockPos> seen = new HashSet<>();
        // Air starts in every cell touching the outside of the box.
        for (int x = boxMin.getX(); x <= boxMax.getX(); x++)
        for (int y = boxMin.getY(); y <= boxMax.getY(); y++)
        for (int z = boxMin.getZ(); z <= boxMax.getZ(); z++) {
            BlockPos p = new BlockPos(x, y, z);
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                // The seeds are the cells touching the box faces. A 3 x 3 x 3 box gives 6 x 9 =
                // 54.
                if (!inside(n, boxMin, boxMax) && seen.add(n)) queue.add(n);
            }
        }
        int volume = 0;
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            // The cap counts cells queued, not walked. Reaching an unloaded cell, or going more
            // than REACH past the box on any axis, counts as escaping.
            if (seen.size() > MAX_CELLS || !level.isLoaded(p)
                    || p.getX() < boxMin.getX() - REACH || p.getX() > boxMax.getX() + REACH
                    || p.getY() < boxMin.getY() - REACH || p.getY() > boxMax.getY() + REACH
                    || p.getZ() < boxMin.getZ() - REACH || p.getZ() > boxMax.getZ() + REACH) {
                return OPEN;
            }
            // Cells just below the reactor floor are ground. Any non-air block there stops the
            // air, so the dome needs no floor of its own.
            BlockState s = level.getBlockState(p);
            // The dome walls stop the air, and so does any ground below the reactor's floor.
            if (wall(s) || (p.getY() < boxMin.getY() && !s.isAir())) continue;
            // Other blocks inside the dome let air through but hold none of it.
            if (s.isAir()) volume++;
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                // The walk never enters the box, so the reactor's own blocks and air stay out of
                // the volume.
                if (!inside(n, boxMin, boxMax) && seen.add(n)) queue.add(n);
            }
        }
        // The queue ran dry without escaping, so the walls hold. The volume is the air reached.
        return new Result(true, volume);
    }

    /** Concrete by tag or by name, as the radiation shielding reads it, or lead. */
    private static boolean wall(BlockState s) {
        // Matching on the name also catches concrete blocks that lack the tag.
        return s.is(ModBlocks.LEAD_BLOCK.get()) || s.is(CONCRETE)
                || s.getBlock().getDescriptionId().contains("concrete");
    }

    private static boolean inside(BlockPos p, BlockPos min, BlockPos max) {
        return p.getX() >= min.getX() && p.getX() <= max.getX()
                && p.getY() >= min.getY() && p.getY() <= max.getY()
                && p.getZ() >= min.getZ() && p.getZ() <= max.getZ();
    }
}
