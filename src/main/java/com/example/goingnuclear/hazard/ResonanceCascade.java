/*
 * Runs timed world events on the server. start puts an instance into a shared static list and
 * flashes and plays sounds to nearby players; onServerTick then advances every instance once per
 * server tick until its tick reports that it is over. Each tick draws visuals at the centre and
 * opens rifts at set intervals during the opening window. It animates each live rift, or closes it
 * once its life or the overall duration runs out. It also gives gravity back to blocks lifted by
 * rifts when their release tick comes. All timing is counted in the instance's own age.
 */
package com.example.goingnuclear.hazard;

import com.example.goingnuclear.reactor.Radiation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * Resonance cascade. For up to four minutes rifts open in the terrain around
 * the centre: they lift blocks into the air, levitate and teleport nearby
 * creatures, let end creatures through and call visual-only lightning. When a
 * rift closes it leaves a patch of end stone and obsidian behind.
 */
public final class ResonanceCascade {

    /**
     * Holds the cascades of every level; entries are removed only in onServerTick.
     */
    private static final List<ResonanceCascade> ACTIVE = new ArrayList<>();

    /**
     * In ticks: 4800 in total, and new rifts open only while age is below 1800.
     */
    private static final int DURATION = 20 * 240;   // four minutes before scar
    private static final int OPENING = 20 * 90;     // no new seams after this
    /**
     * Caps successful openings per cascade; MAX_VISITORS caps spawned creatures across all rifts
     * of one cascade, and RADIUS is the farthest a new rift may sit from the centre.
     */
    private static final int MAX_RIFTS = 7;
    private static final int MAX_VISITORS = 12;
    private static final int RADIUS = 56;

    private static final DustParticleOptions GLOW = new DustParticleOptions(
            new Vector3f(0.55F, 1.0F, 0.7F), 1.6F);
    private static final DustParticleOptions VIOLET = new DustParticleOptions(
            new Vector3f(0.7F, 0.35F, 1.0F), 2.0F);

    private final ServerLevel level;
    private final BlockPos center;
    private final List<Rift> rifts = new ArrayList<>();
    private final List<Floater> floaters = new ArrayList<>();
    private int age;
    /**
     * Counts rifts that actually opened, not attempts; visitors counts only creatures that
     * actually spawned.
     */
    private int opened;
    private int visitors;

    /**
     * born is the cascade age at which the rift opened, and life is its length in ticks.
     */
    private static final class Rift {
        final BlockPos pos;
        final int born;
        final int life;

        Rift(BlockPos pos, int born, int life) {
            this.pos = pos;
            this.born = born;
            this.life = life;
        }
    }

    /**
     * A lifted block together with the cascade age at which its gravity is given back.
     */
    private record Floater(FallingBlockEntity block, int release) {}

    private ResonanceCascade(ServerLevel level, BlockPos center) {
        this.level = level;
        this.center = center;
    }

    public static void start(ServerLevel level, BlockPos center) {
        ResonanceCascade cascade = new ResonanceCascade(level, center);
        ACTIVE.add(cascade);
        double x = center.getX() + 0.5;
        double y = center.getY() + 0.5;
        double z = center.getZ() + 0.5;
        // One full-strength flash from 8 blocks above the centre reaches players up to 800 blocks
        // away; the sounds go only to players within 600, compared on squared distance.
        Flash.send(level, x, y + 8, z, 800, 100, 1.0F);
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(x, y, z) > 600.0 * 600.0) {
                continue;
            }
            player.playNotifySound(SoundEvents.END_PORTAL_SPAWN, SoundSource.AMBIENT, 1.0F, 0.5F);
            player.playNotifySound(SoundEvents.WITHER_SPAWN, SoundSource.AMBIENT, 0.6F, 0.4F);
        }
        Radiation.awardNear(level, center, 160.0, "resonance_cascade");
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        Iterator<ResonanceCascade> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            ResonanceCascade cascade = iterator.next();
            // A cascade of a world that has since closed is dropped once another server ticks.
            if (cascade.level.getServer() != event.getServer() || cascade.tick()) {
                iterator.remove();
            }
        }
    }

    private boolean tick() {
        // age starts at 0, so the first tick runs with age 1, and every schedule below tests this
        // value.
        age++;
        double x = center.getX() + 0.5;
        double y = center.getY() + 0.5;
        double z = center.getZ() + 0.5;

        // a column of light rising from the centre
        if (age < 300 && age % 2 == 0) {
            // Every other tick during the first 300 ticks, 35 particles spaced 4 blocks apart
            // reach up to 136 blocks above the centre.
            for (int h = 0; h < 140; h += 4) {
                level.sendParticles(
                        level.random.nextBoolean() ? ParticleTypes.END_ROD : GLOW,
                        x + (level.random.nextDouble() - 0.5) * 1.5,
                        y + h,
                        z + (level.random.nextDouble() - 0.5) * 1.5,
                        1, 0.1, 0.6, 0.1, 0.01);
            }
        }
        // Smaller flashes come every 200 ticks, from 200 through 4200, and stop 400 ticks before
        // the end.
        if (age % 200 == 0 && age < DURATION - 400) {
            Flash.send(level, x, y + 20, z, 300, 30, 0.25F);
        }

        // Attempts fall at age 10 and then every 160 ticks up to 1760, twelve in all, of which at
        // most seven can succeed; an attempt that fails is not counted.
        if (age < OPENING && opened < MAX_RIFTS && (age == 10 || age % 160 == 0)) {
            open();
        }

        for (Iterator<Rift> iterator = rifts.iterator(); iterator.hasNext();) {
            Rift rift = iterator.next();
            // Once age reaches DURATION, every remaining rift is closed in this same tick.
            if (age - rift.born >= rift.life || age >= DURATION) {
                close(rift);
                iterator.remove();
            } else {
                rift(rift);
            }
        }

        for (Iterator<Floater> iterator = floaters.iterator(); iterator.hasNext();) {
            Floater floater = iterator.next();
            // A block that is no longer alive is simply dropped from the list.
            if (!floater.block().isAlive()) {
                iterator.remove();
            } else if (age >= floater.release()) {
                floater.block().setNoGravity(false);
                iterator.remove();
            }
        }

        // The cascade ends at DURATION, or earlier once the opening window has passed and no rift
        // is left, which also happens if every opening attempt failed. The shortest rift life is
        // 1200 ticks, so a rift opened at 1760 keeps the cascade running until at least 2960.
        boolean over = age >= DURATION || age > OPENING && rifts.isEmpty();
        // release any blocks still held up
        if (over) {
            // Floaters still held up get their gravity back, so none is left hanging after the
            // cascade is dropped.
            for (Floater floater : floaters) {
                if (floater.block().isAlive()) {
                    floater.block().setNoGravity(false);
                }
            }
        }
        return over;
    }

    private void open() {
        // Tries up to 12 times, using a random angle and a distance of 8 to 56 from the centre.
        // Tries that land in unloaded chunks are skipped, and the first loaded spot opens the
        // rift.
        for (int tries = 0; tries < 12; tries++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double distance = 8.0 + level.random.nextDouble() * (RADIUS - 8.0);
            int px = center.getX() + (int) Math.round(Math.cos(angle) * distance);
            int pz = center.getZ() + (int) Math.round(Math.sin(angle) * distance);
            if (!level.hasChunkAt(new BlockPos(px, center.getY(), pz))) {
                continue;
            }
            int py = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz);
            // The rift sits two blocks above the surface heightmap, with leaves ignored.
            BlockPos pos = new BlockPos(px, py + 2, pz);
            // Life is 1200 plus 0 to 1399 ticks, which is between 60 and about 130 seconds.
            rifts.add(new Rift(pos, age, 20 * 60 + level.random.nextInt(20 * 70)));
            opened++;
            strike(pos);
            level.playSound(null, pos, SoundEvents.PORTAL_TRIGGER, SoundSource.AMBIENT, 4.0F, 0.5F);
            level.playSound(null, pos, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.AMBIENT, 2.0F, 0.6F);
            return;
        }
    }

    private void rift(Rift rift) {
        double x = rift.pos.getX() + 0.5;
        double y = rift.pos.getY() + 0.5;
        double z = rift.pos.getZ() + 0.5;
        // t is the rift's own age and drives only the ring; the sound, anomaly, lift and visitor
        // beats below use the cascade age, so all rifts share the same timing.
        int t = age - rift.born;

        if (age % 2 == 0) {
            // the tear: a ring of particles turning around the rift point
            for (int i = 0; i < 10; i++) {
                // Ten points 36 degrees apart turn 0.12 radians per tick, with a radius that
                // swings between 0.9 and 1.5. i % 5 gives five heights from -1 to +1, so each pair
                // of opposite points shares a height.
                double angle = (i * Math.PI / 5.0) + t * 0.12;
                double radius = 1.2 + Math.sin(t * 0.07 + i) * 0.3;
                level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                        x + Math.cos(angle) * radius,
                        y + (i % 5) * 0.5 - 1.0,
                        z + Math.sin(angle) * radius,
                        1, 0.0, 0.0, 0.0, 0.02);
            }
            level.sendParticles(ParticleTypes.END_ROD, x, y, z, 2, 0.15, 0.6, 0.15, 0.02);
            level.sendParticles(VIOLET, x, y, z, 3, 0.5, 1.0, 0.5, 0.0);
            // glow spread around the base of the rift
            level.sendParticles(GLOW, x, y - 1.5, z, 2, 1.5, 0.2, 1.5, 0.0);
        }
        if (age % 40 == 0) {
            level.playSound(null, rift.pos, SoundEvents.PORTAL_AMBIENT, SoundSource.AMBIENT,
                    2.5F, 0.6F + level.random.nextFloat() * 0.3F);
        }
        // On average this strikes about once every 110 ticks per rift.
        if (level.random.nextInt(110) == 0) {
            strike(rift.pos);
        }
        if (age % 60 == 0) {
            anomalies(rift);
        }
        if (age % 80 == 0) {
            lift(rift);
        }
        // This fires at ages 150, 450, 750 and so on, with an even chance each time, until the
        // visitor cap for the whole cascade is reached.
        if (age % 300 == 150 && visitors < MAX_VISITORS && level.random.nextBoolean()) {
            visitor(rift);
        }
    }

    /** Visual-only lightning: no fire and no damage. */
    private void strike(BlockPos pos) {
        // create can return null, and then no strike happens.
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt == null) {
            return;
        }
        // Rift positions sit two blocks above the surface, so lowering by 2 puts the bolt at
        // surface height.
        bolt.moveTo(pos.getX() + 0.5, pos.getY() - 2, pos.getZ() + 0.5);
        bolt.setVisualOnly(true);
        level.addFreshEntity(bolt);
    }

    /**
     * Levitates living entities near the rift, skipping creative and spectator
     * players; non-players may also be teleported a short way.
     */
    private void anomalies(Rift rift) {
        // The rift block is grown by 8 on every side, giving a 17-block cube.
        AABB box = new AABB(rift.pos).inflate(8.0);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) {
                continue;
            }
            entity.addEffect(new MobEffectInstance(
                    MobEffects.LEVITATION, 30 + level.random.nextInt(30), 0));
            if (!(entity instanceof Player) && level.random.nextInt(4) == 0) {
                // Each time, a non-player has a 1 in 4 chance to try a jump of up to 10 blocks in
                // x and z, landing on the surface there. The portal burst marks the new spot only
                // when the teleport succeeded.
                double tx = entity.getX() + (level.random.nextDouble() - 0.5) * 20.0;
                double tz = entity.getZ() + (level.random.nextDouble() - 0.5) * 20.0;
                double ty = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) Math.floor(tx), (int) Math.floor(tz));
                if (entity.randomTeleport(tx, ty, tz, true)) {
                    level.sendParticles(ParticleTypes.PORTAL,
                            entity.getX(), entity.getY() + 1, entity.getZ(), 30, 0.4, 0.8, 0.4, 0.2);
                }
            }
        }
    }

    /** The ground letting go: one block detaches and is held up. */
    private void lift(Rift rift) {
        // Tries up to 4 times within a 9 by 9 square around the rift, and lifts the first top
        // surface block that passes the filters.
        for (int tries = 0; tries < 4; tries++) {
            int px = rift.pos.getX() + level.random.nextInt(9) - 4;
            int pz = rift.pos.getZ() + level.random.nextInt(9) - 4;
            int py = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz) - 1;
            BlockPos pos = new BlockPos(px, py, pz);
            BlockState state = level.getBlockState(pos);
            // Air, fluids, blocks with block entities, unbreakable blocks and blocks harder than
            // 20 are left alone.
            if (state.isAir() || !state.getFluidState().isEmpty()
                    || state.hasBlockEntity()
                    || state.getDestroySpeed(level, pos) < 0.0F
                    || state.getDestroySpeed(level, pos) > 20.0F) {
                continue;
            }
            FallingBlockEntity falling = FallingBlockEntity.fall(level, pos, state);
            falling.setNoGravity(true);
            falling.dropItem = false;
            falling.setDeltaMovement(
                    (level.random.nextDouble() - 0.5) * 0.03,
                    0.04 + level.random.nextDouble() * 0.06,
                    (level.random.nextDouble() - 0.5) * 0.03);
            // Flags the entity so that its new motion is sent to clients.
            falling.hurtMarked = true;
            // Gravity comes back 80 to 199 ticks after the lift.
            floaters.add(new Floater(falling, age + 80 + level.random.nextInt(120)));
            return;
        }
    }

    private void visitor(Rift rift) {
        int roll = level.random.nextInt(10);
        // A roll of 0 to 5 gives an endermite (60%), 6 to 8 an enderman (30%), and 9 a vex (10%).
        EntityType<?> type = roll < 6 ? EntityType.ENDERMITE
                : roll < 9 ? EntityType.ENDERMAN : EntityType.VEX;
        int gy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                rift.pos.getX(), rift.pos.getZ());
        BlockPos at = new BlockPos(rift.pos.getX(), gy, rift.pos.getZ());
        // The count rises only when the spawn succeeds, so failed spawns do not use up the cap.
        if (type.spawn(level, at, MobSpawnType.EVENT) != null) {
            visitors++;
            level.sendParticles(ParticleTypes.PORTAL,
                    at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, 60, 0.5, 1.0, 0.5, 0.4);
            level.playSound(null, at, SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.5F, 0.6F);
        }
    }

    /** The seam seals and leaves a patch of end stone and obsidian where it stood. */
    private void close(Rift rift) {
        double x = rift.pos.getX() + 0.5;
        double y = rift.pos.getY() + 0.5;
        double z = rift.pos.getZ() + 0.5;
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, x, y, z, 120, 1.0, 1.5, 1.0, 0.3);
        level.sendParticles(ParticleTypes.FLASH, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        level.playSound(null, rift.pos, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
                SoundSource.AMBIENT, 3.0F, 0.5F);

        // Each roll is keyed by the world seed mixed with the rift position and by the offset; 0,
        // 1 and 2 in the middle argument give separate rolls for patch shape, material and
        // cluster.
        long seed = level.getSeed() ^ rift.pos.asLong();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz);
                double roll = Ruins.hash(seed, dx, 0, dz);
                // Keeps cells within 3.3 of the rift column, so an offset such as (3,2) at 3.61 is
                // left out. The threshold falls from 1.1 at the centre to 0.26 at distance 3,
                // which makes the edge ragged.
                if (distance > 3.3 || roll > 1.1 - distance * 0.28) {
                    continue;
                }
                int px = rift.pos.getX() + dx;
                int pz = rift.pos.getZ() + dz;
                int py = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz) - 1;
                BlockPos pos = new BlockPos(px, py, pz);
                BlockState state = level.getBlockState(pos);
                if (state.isAir() || !state.getFluidState().isEmpty()
                        || state.hasBlockEntity()
                        || state.getDestroySpeed(level, pos) < 0.0F) {
                    continue;
                }
                double kind = Ruins.hash(seed, dx, 1, dz);
                // Below 0.2 gives crying obsidian, 0.2 up to 0.27 gives obsidian, and anything
                // higher gives end stone.
                Block block = kind < 0.2 ? Blocks.CRYING_OBSIDIAN
                        : kind < 0.27 ? Blocks.OBSIDIAN : Blocks.END_STONE;
                level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
                BlockPos up = pos.above();
                // A cluster needs a roll under 0.14 and air directly above the replaced block.
                if (Ruins.hash(seed, dx, 2, dz) < 0.14
                        && level.getBlockState(up).isAir()) {
                    // occasionally an amethyst cluster grows on top
                    level.setBlock(up, Blocks.AMETHYST_CLUSTER.defaultBlockState()
                            .setValue(AmethystClusterBlock.FACING, Direction.UP), Block.UPDATE_ALL);
                }
            }
        }
    }
}
