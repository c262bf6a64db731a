package com.example.goingnuclear.hazard;

import com.example.goingnuclear.radiation.RadiationAttachments;
import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The shared player put in a known state inside this area's region (x 5000..6999), and put back afterwards. */
public final class Bench {
    public static final Host HOST = Host.start();
    private static Vec3 home;
    private static float homeYRot, homeXRot;

    private Bench() {
    }

    /** Empty hands, armour and effects, no dose, survival, full health, standing at pos. */
    public static ServerPlayer player(BlockPos pos) {
        ServerPlayer p = HOST.player;
        // Only the first call in a test records home; later calls keep it, so restore returns to
        // where the test began.
        if (home == null) {
            home = p.position();
            homeYRot = p.getYRot();
            homeXRot = p.getXRot();
        }
        p.setGameMode(GameType.SURVIVAL);
        p.getInventory().clearContent();
        p.getInventory().selected = 0;
        // Iterates a copy, because removing effects while walking the live collection would change
        // it under the loop.
        for (var e : new java.util.ArrayList<>(p.getActiveEffects())) p.removeEffect(e.getEffect());
        p.setRemainingFireTicks(0);
        p.setHealth(p.getMaxHealth());
        // The readings, and the client's copy that the HUD draws.
        for (var holder : new net.minecraft.world.entity.player.Player[]{p, Minecraft.getInstance().player}) {
            holder.setData(RadiationAttachments.DOSE_MSV.get(), 0f);
            holder.setData(RadiationAttachments.AMBIENT_USV.get(), 0f);
            holder.setData(RadiationAttachments.EFFECTIVE_USV.get(), 0f);
        }
        // Centred on the block in x and z, with yaw 0 and pitch 0, so the player faces +z.
        p.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        return p;
    }

    /** Puts the player back where the other test classes expect it, with nothing on it. */
    public static void restore() {
        if (home == null) return;
        // Resets the player first, since the test may have left items, armour or a dose on it.
        player(BlockPos.containing(home));
        HOST.player.moveTo(home.x, home.y, home.z, homeYRot, homeXRot);
        // Cleared so the next test's first player() call records its own home.
        home = null;
    }

    /** Whether the player holds the advancement goingnuclear:id. */
    public static boolean awarded(ServerPlayer p, String id) {
        var adv = HOST.server.getAdvancements().get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("goingnuclear", id));
        return p.getAdvancements().getOrStartProgress(adv).isDone();
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) HOST.tick();
    }

    /** Removes every entity but players from a box (dropped items, falling blocks). */
    public static void clearEntities(AABB box) {
        // Players are kept, so the shared player is never discarded.
        for (Entity e : HOST.overworld.getEntitiesOfClass(Entity.class, box, e -> !(e instanceof ServerPlayer)))
            e.discard();
    }
}
