package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModSounds;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Client-side visual/audio hints around assembled reactors — hum, venting, an alarm
 * as it overheats. Reactor states are kept by position.
 */
public final class ReactorEffects {
    public record State(float temperature, float flux, boolean scram, boolean assembled, boolean rbmk) {
        /** 0 cold .. 1 hot, linear from 120 to 820 degrees. */
        public float heat() {
            // Example: 470 degrees gives (470 - 120) / 700 = 0.5; clamped to 0 below 120 and 1
            // above 820.
            return Math.max(0f, Math.min(1f, (temperature - 120f) / 700f));
        }
    }

    /**
     * Keyed by packed position, so one reactor keeps a single entry that update overwrites; a
     * concurrent map allows updates off the render thread.
     */
    private static final Map<Long, State> STATES = new ConcurrentHashMap<>();

    private ReactorEffects() {}

    public static void update(BlockPos pos, boolean assembled, float temp, float flux, boolean scram, boolean rbmk) {
        STATES.put(pos.asLong(), new State(temp, flux, scram, assembled, rbmk));
    }

    public static void remove(BlockPos pos) {
        STATES.remove(pos.asLong());
    }

    /** Nearest assembled reactor state within {@code radius}, or null. */
    public static State nearest(BlockPos from, int radius) {
        State best = null;
        // Bound is squared to compare with distSqr; entries at exactly the radius still count.
        double bestD = (double) radius * radius;
        for (Map.Entry<Long, State> e : STATES.entrySet()) {
            double d = BlockPos.of(e.getKey()).distSqr(from);
            // Unassembled entries are kept but never returned, so a broken reactor stops all
            // effects near it.
            if (d <= bestD && e.getValue().assembled()) { bestD = d; best = e.getValue(); }
        }
        return best;
    }

    /** Ambient structure effects near an assembled reactor: smoke, sparks, rattle,
     *  hum and ash, scaling with its heat and flux. */
    public static void structure(Level level, BlockPos pos, RandomSource r) {
        State s = nearest(pos, 10);
        if (s == null) return;
        float heat = s.heat();
        // Venting chance is 0.035 times heat, at most 3.5% a tick at full heat.
        if (heat > 0.05f && r.nextFloat() < 0.035f * heat) {
            // Visible venting — steam leaking off a hot machine, scaling with heat.
            level.addParticle(ParticleTypes.WHITE_SMOKE, pos.getX() + r.nextDouble(), pos.getY() + 1.02,
                    pos.getZ() + r.nextDouble(), 0, 0.02 + 0.03 * heat, 0);
        }
        if (heat > 0.45f && r.nextInt(60) == 0) {
            level.addParticle(ParticleTypes.ELECTRIC_SPARK, pos.getX() + r.nextDouble(),
                    pos.getY() + r.nextDouble(), pos.getZ() + r.nextDouble(), 0, 0.01, 0);
        }
        // Occasional chain rattle once it's warm, louder with heat.
        if (heat > 0.1f && r.nextInt(450) == 0) {
            level.playLocalSound(pos, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS,
                    0.12f + 0.3f * heat, 0.55f + r.nextFloat() * 0.35f, false);
        }
        // Core hum at low volume, its own sound on an RBMK, scaling with flux.
        if (s.flux() > 0.1f && r.nextInt(180) == 0) {
            DeferredHolder<SoundEvent, SoundEvent> hum = s.rbmk() ? ModSounds.RBMK_HUM : ModSounds.REACTOR_HUM;
            // Flux is clamped to 1 only for volume and pitch; the thresholds compare the raw
            // value.
            level.playLocalSound(pos, hum.get(), SoundSource.BLOCKS, 0.08f + 0.12f * Math.min(1f, s.flux()),
                    0.45f + 0.2f * Math.min(1f, s.flux()), false);
        }
        // RBMK ash when driven hard.
        if (s.rbmk() && s.flux() > 0.3f && r.nextInt(40) == 0) {
            level.addParticle(ParticleTypes.ASH, pos.getX() + r.nextDouble(), pos.getY() + 1.05,
                    pos.getZ() + r.nextDouble(), 0, 0.02, 0);
        }
    }

    /** Steam plume plus hiss at a block, scaled by {@code intensity}; nothing at or
     *  below 0.02. */
    public static void steam(Level lvl, BlockPos pos, RandomSource r, float intensity) {
        if (intensity <= 0.02f) return;
        // Example: intensity 0.5 gives a 0.5 chance of a cloud; above 1.5 a cloud appears every
        // tick.
        if (r.nextFloat() < 0.25f + 0.5f * intensity) {
            lvl.addParticle(ParticleTypes.CLOUD, pos.getX() + 0.2 + r.nextDouble() * 0.6,
                    pos.getY() + 1.0, pos.getZ() + 0.2 + r.nextDouble() * 0.6, 0, 0.04 + 0.06 * intensity, 0);
        }
        // The hiss rate does not depend on intensity; only its volume does.
        if (r.nextInt(70) == 0) {
            lvl.playLocalSound(pos, ModSounds.STEAM_HISS.get(), SoundSource.BLOCKS,
                    0.12f + 0.25f * intensity, 1.4f + r.nextFloat() * 0.4f, false);
        }
    }

    /** Control desk sounds: an alarm once a second while the nearest reactor is scrammed
     *  or overheating, otherwise occasional relay clicks while flux is up. */
    public static void desk(Level level, BlockPos pos, RandomSource r) {
        // Desks hear a reactor up to 40 blocks away, much further than the 10 used for structure
        // effects.
        State s = nearest(pos, 40);
        if (s == null) return;
        // Game time modulo 20 gives one alarm per second; while the alarm condition holds, relay
        // clicks are suppressed.
        if ((s.scram() || s.heat() > 0.8f) && level.getGameTime() % 20 == 0) {
            level.playLocalSound(pos, (s.rbmk() ? ModSounds.SKALA_ALARM : ModSounds.ALARM).get(),
                    SoundSource.BLOCKS, 0.55f, 1.0f, false);
        } else if (s.flux() > 0.02f && r.nextInt(90) == 0) {
            level.playLocalSound(pos, SoundEvents.COMPARATOR_CLICK, SoundSource.BLOCKS,
                    0.25f, 1.2f + r.nextFloat() * 0.4f, false);
        }
    }
}
