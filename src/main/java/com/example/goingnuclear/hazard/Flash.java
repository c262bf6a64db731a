/*
 * Sends a flash payload to each player whose eyes are within radius of the source and who is
 * facing it, with a strength scaled by how directly they look and by distance, floored at 0.15.
 */
package com.example.goingnuclear.hazard;

import com.example.goingnuclear.net.FlashPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class Flash {

    private Flash() {
    }

    public static void send(ServerLevel level, double x, double y, double z,
                            double radius, int ticks, float strength) {
        Vec3 source = new Vec3(x, y, z);
        for (ServerPlayer player : level.players()) {
            double distance = player.getEyePosition().distanceTo(source);
            if (distance > radius) {
                continue;
            }
            Vec3 toward = source.subtract(player.getEyePosition()).normalize();
            double facing = player.getLookAngle().dot(toward);
            if (facing < 0.25) {
                continue; // not looking toward the source
            }
            // Gaze rises from 0 at a dot of 0.25 to 1 at 0.75 and above, and dim falls from 1 at
            // the source to 0.5 at the radius; for strength 1, dot 0.5 and half the radius this
            // gives 0.5 × 0.75 = 0.375.
            double gaze = Math.min(1.0, (facing - 0.25) / 0.5);
            double dim = 1.0 - 0.5 * distance / radius;
            PacketDistributor.sendToPlayer(player,
                    new FlashPayload(ticks, Math.max(0.15F, (float) (strength * gaze * dim))));
        }
    }
}
