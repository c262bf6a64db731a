package com.example.goingnuclear.compat;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Compat shim for the Sable ship physics mod.
 *
 * <p>Sable nests every moving structure inside a <em>sub-level with its own local block
 * coordinates</em>, placed anywhere in the world via a pose. A {@link BlockPos} read
 * inside a ship is that <em>local</em> position, not its real location. Everything
 * position-bearing that crosses a ship must be mapped to/from global space before it is
 * used, or it lands somewhere wrong.
 *
 * <p>All Sable code is confined to a nested class loaded only when Sable is present, so
 * this class links and runs unchanged without it (every method falls back to the input).
 */
public final class SableCompat {

    /**
     * Read once at class load; if ModList is unavailable then, Sable support stays off for the
     * session.
     */
    private static final boolean LOADED = ModList.get() != null && ModList.get().isLoaded("sable");

    private SableCompat() {}

    public static boolean loaded() { return LOADED; }

    /** Local ship position -> global world position (identity if Sable absent / not on a ship). */
    public static Vec3 global(Level lvl, Vec3 pos) {
        return LOADED ? Impl.global(lvl, pos) : pos;
    }

    /** Local ship block -> the global block it actually occupies. */
    public static BlockPos global(Level lvl, BlockPos pos) {
        // Maps the block centre rather than its corner, so rounding picks the block the ship cell
        // truly covers even when rotated.
        return LOADED ? BlockPos.containing(Impl.global(lvl, Vec3.atCenterOf(pos))) : pos;
    }

    /** An AABB centred on a (possibly ship-local) position, in global space, inflated by {@code r}. */
    public static AABB around(Level lvl, BlockPos pos, double r) {
        // A one-block box around the global block, grown by r on every side; r is in world blocks.
        return new AABB(global(lvl, pos)).inflate(r);
    }

    /** Global world position -> {@code anchor}'s ship-local frame (identity if Sable absent / not on a ship). */
    public static Vec3 toLocal(Level level, BlockPos anchor, Vec3 global) {
        // Needs an anchor because the frame is chosen by which ship contains that block, not the
        // point itself.
        return LOADED ? Impl.toLocal(level, anchor, global) : global;
    }

    /** Distance-squared that automatically spans a ship sub-level (see Sable's own helper). */
    public static double distSqr(Level lvl, Vec3 a, Vec3 b) {
        // Plain distance when Sable is absent; with Sable both points may lie on ships and are
        // compared in world space.
        return LOADED ? Impl.distSqr(lvl, a, b) : a.distanceToSqr(b);
    }

    /** Whether the block at {@code pos} is on a Sable ship sub-level (moves with the ship). */
    public static boolean onShip(Level lvl, BlockPos pos) {
        return LOADED && Impl.onShip(lvl, pos);
    }

    /** All Sable-touching code, loaded only when Sable is present. */
    private static final class Impl {
        private static Vec3 global(Level lvl, Vec3 pos) {
            return SableCompanion.INSTANCE.projectOutOfSubLevel(lvl, pos);
        }

        private static Vec3 toLocal(Level lvl, BlockPos anchor, Vec3 global) {
            SubLevelAccess ship = SableCompanion.INSTANCE.getContaining(lvl, anchor);
            // Off-ship anchors return the input unchanged.
            return ship == null ? global : ship.logicalPose().transformPositionInverse(global);
        }

        private static double distSqr(Level lvl, Vec3 a, Vec3 b) {
            return SableCompanion.INSTANCE.distanceSquaredWithSubLevels(lvl, a, b);
        }

        private static boolean onShip(Level lvl, BlockPos pos) {
            return SableCompanion.INSTANCE.getContaining(lvl, pos) != null;
        }
    }
}
