package com.example.goingnuclear.reactor;

import com.example.goingnuclear.GoingNuclear;
import com.example.goingnuclear.compat.SableCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The live reactor controllers, so panels, desks, commands and dose rates can find the reactors
 * around a place, and the awards (advancements goingnuclear:&lt;id&gt;) the mod grants.
 */
public final class Radiation {
    // Server-side controllers; a controller registers on every step and leaves on removal or
    // chunk unload.
    private static final Set<ReactorControllerBlockEntity> REACTORS = ConcurrentHashMap.newKeySet();

    private Radiation() {}

    /**
     * The set holds each controller once, so registering on every step adds nothing new.
     */
    public static void register(ReactorControllerBlockEntity reactor) {
        REACTORS.add(reactor);
    }

    public static void unregister(ReactorControllerBlockEntity reactor) {
        REACTORS.remove(reactor);
    }

    /** The closest live controller in this level within range, or null. */
    @Nullable
    public static ReactorControllerBlockEntity nearest(Level level, BlockPos from, double range) {
        List<ReactorControllerBlockEntity> near = nearbyReactors(level, from, range);
        return near.isEmpty() ? null : near.get(0);
    }

    /** Live controllers in this level within range, closest first; distances are taken in world space. */
    public static List<ReactorControllerBlockEntity> nearbyReactors(Level level, BlockPos from, double range) {
        Vec3 at = Vec3.atCenterOf(from);
        List<ReactorControllerBlockEntity> found = new ArrayList<>();
        // The concurrent set can be iterated while controllers register or leave on other calls.
        for (ReactorControllerBlockEntity r : REACTORS) {
            // Controllers of other levels are skipped, and so are removed ones that have not left
            // the set yet.
            if (r.getLevel() != level || r.isRemoved()) continue;
            // Squared distances are compared with range squared, so no square root is needed.
            if (distSqr(r, at) <= range * range) found.add(r);
        }
        // Closest first; nearest depends on this order when it takes index 0.
        found.sort(Comparator.comparingDouble(r -> distSqr(r, at)));
        return found;
    }

    private static double distSqr(ReactorControllerBlockEntity r, Vec3 at) {
        // Distances go through SableCompat, so positions that may lie on a ship compare in world
        // space.
        return SableCompat.distSqr(r.getLevel(), Vec3.atCenterOf(r.getBlockPos()), at);
    }

    /** Grants the award to every player within the radius of a (possibly ship-local) position. */
    public static void awardNear(ServerLevel level, BlockPos pos, double radius, String id) {
        Vec3 at = Vec3.atCenterOf(pos);
        for (ServerPlayer p : level.players()) {
            // Every player in the level is checked, with the same squared-distance test as the
            // reactor search.
            if (SableCompat.distSqr(level, at, p.position()) <= radius * radius) award(p, id);
        }
    }

    /** Completes the advancement goingnuclear:id for the player; nothing when it is done or unknown. */
    public static void award(ServerPlayer player, String id) {
        // Ids resolve in the mod's namespace; an id with no advancement data gives null.
        AdvancementHolder adv = player.serverLevel().getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath(GoingNuclear.MODID, id));
        if (adv == null) return;
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(adv);
        // A finished advancement is left alone.
        if (progress.isDone()) return;
        // Awarding every remaining criterion completes the advancement, whatever criteria its data
        // defines.
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(adv, criterion);
        }
    }
}
