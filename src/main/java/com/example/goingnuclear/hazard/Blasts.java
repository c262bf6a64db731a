/*
 * Server-side aftermath effects for large explosions, with no state of their own. rumble plays two
 * low-pitched sounds to each player in range, and the volume falls off linearly with distance.
 * steamExplosion and hydrogenBlast each call level.explode, send a set of particle bursts and then
 * call rumble. hydrogenBlast also, unless inflicted is set, collects the solid outer blocks of the
 * box between min and maxP. It then turns up to 18 of them, picked at random, into falling blocks
 * thrown away from the blast centre.
 */
package com.example.goingnuclear.hazard;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Big explosion aftermaths: radial rumble, steam explosions and hydrogen blasts. */
public final class Blasts {
    private Blasts() {}

    /** Everyone within far hears a rumble that fades with distance. */
    public static void rumble(ServerLevel lvl, double x, double y, double z, float power, double far) {
        for (ServerPlayer pl : lvl.players()) {
            double dist = Math.sqrt(pl.distanceToSqr(x, y, z));
            // Players farther than far are skipped entirely, so the falloff below never goes
            // negative.
            if (dist > far) continue;
            // The loudness has a floor of 0.6. With power 4 and far 300, a player at 150 gets
            // 4*1.5*0.5 = 3.0, while one at 290 gets 0.2 and is raised to 0.6.
            float loud = (float) Math.max(0.6d, power * 1.5 * (1.0d - dist / far));
            pl.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, loud, 0.35f);
            pl.playNotifySound(SoundEvents.WARDEN_SONIC_BOOM, SoundSource.AMBIENT, loud * 0.6f, 0.55f);
        }
    }

    /** Steam explosion that breaks no blocks, with a steam cloud and rumble. */
    public static void steamExplosion(ServerLevel level, double x, double y, double z, float power, boolean inflicted) {
        // inflicted caps the power at 1.5, and ExplosionInteraction.NONE keeps the explosion from
        // breaking any blocks either way.
        level.explode(null, x, y, z, inflicted ? 1.5f : power, Level.ExplosionInteraction.NONE);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y + 1.0D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.CLOUD, x, y + 1.0D, z, 140, 3.0D, 2.0D, 3.0D, 0.25D);
        level.sendParticles(ParticleTypes.POOF, x, y + 1.0D, z, 60, 2.5D, 1.5D, 2.5D, 0.2D);
        level.sendParticles(ParticleTypes.FLASH, x, y + 1.5D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.FALLING_WATER, x, y + 2.0D, z, 60, 3.0D, 1.0D, 3.0D, 0.1D);
        // The rumble uses a fixed power of 2.5 over 200 blocks, whatever power was passed in.
        rumble(level, x, y, z, 2.5f, 200.0d);
        level.playSound(null, x, y, z, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 6.0f, 0.4f);
    }

    /**
     * When inflicted is set, the explosion is capped at 1.5 and breaks no blocks. Otherwise it
     * breaks blocks and the box shell is flung. min must be the low corner and maxP the high
     * corner on every axis, because the shell test compares X and Z against both but Y only
     * against maxP.
     */
    public static void hydrogenBlast(ServerLevel lvl, double x, double y, double z, float power, boolean inflicted,
            BlockPos min, BlockPos maxP) {
        // The ignition itself.
        lvl.explode(null, x, y, z, inflicted ? 1.5f : power,
                inflicted ? Level.ExplosionInteraction.NONE : Level.ExplosionInteraction.BLOCK);
        // Flash, fire and smoke column, plus rumble.
        lvl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y + 1.0D, z, 3, 2.0D, 1.0D, 2.0D, 0.0D);
        lvl.sendParticles(ParticleTypes.FLASH, x, y + 2.0D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        Flash.send(lvl, x, y + 2.0D, z, 250.0D, 45, 0.5f);
        lvl.sendParticles(ParticleTypes.FLAME, x, y + 2.0D, z, 120, 3.5D, 2.0D, 3.5D, 0.18D);
        lvl.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 3.0D, z, 90, 4.0D, 3.0D, 4.0D, 0.12D);
        lvl.sendParticles(ParticleTypes.LAVA, x, y + 2.0D, z, 30, 3.0D, 2.0D, 3.0D, 0.4D);
        // This rumble is louder and wider than a steam explosion's 2.5 over 200.
        rumble(lvl, x, y, z, 4.0f, 300.0d);

        if (inflicted) return; // a contained blast keeps the structure intact
        // Otherwise throw the roof/outer shell outward.
        List<BlockPos> shell = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(min, maxP)) {
            BlockState s = lvl.getBlockState(p);
            if (s.isAir() || s.liquid()) continue;
            // A block counts as shell if it sits in the top two layers or on any of the four side
            // faces. For a box spanning Y 0 to 4, layers 3 and 4 are taken whole, and the floor
            // counts only at its edges.
            boolean outer = p.getY() >= maxP.getY() - 1
                    || p.getX() == min.getX() || p.getX() == maxP.getX()
                    || p.getZ() == min.getZ() || p.getZ() == maxP.getZ();
            // betweenClosed hands out one reused mutable position, so each kept position is
            // copied.
            if (outer) shell.add(p.immutable());
        }
        // A shell of 5 blocks flings all 5, and a shell of 40 flings 18.
        int flung = Math.min(shell.size(), 18);
        for (int i = 0; i < flung; i++) {
            // Removing at a random index picks blocks without repeats.
            BlockPos p = shell.remove(lvl.random.nextInt(shell.size()));
            BlockState s = lvl.getBlockState(p);
            FallingBlockEntity fb = FallingBlockEntity.fall(lvl, p, s); // removes the block
            Vec3 out = new Vec3(p.getX() + 0.5 - x, 0, p.getZ() + 0.5 - z);
            // A block centred within 0.1 of the blast horizontally gets a random direction
            // instead, since normalising a near-zero vector gives no usable heading.
            out = out.lengthSqr() < 0.01 ? new Vec3(lvl.random.nextDouble() - 0.5, 0, lvl.random.nextDouble() - 0.5).normalize()
                    : out.normalize();
            // Horizontal speed is 0.5 to 1.4, and the upward speed on the next line is 0.7 to 1.6.
            double v = 0.5 + lvl.random.nextDouble() * 0.9;
            fb.setDeltaMovement(out.x * v, 0.7 + lvl.random.nextDouble() * 0.9, out.z * v);
            // No item drops when the thrown block breaks instead of landing.
            fb.dropItem = false;
            // This marks the new velocity to be sent to clients.
            fb.hurtMarked = true;
        }
    }
}
