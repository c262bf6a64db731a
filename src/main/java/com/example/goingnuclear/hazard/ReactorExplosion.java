package com.example.goingnuclear.hazard;

import com.example.goingnuclear.compat.SableCompat;
import com.example.goingnuclear.world.Fallout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The scripted end of a reactor disaster: a flash and thunder, a whiteout,
 * then a shockwave ring of dust that pushes across the land with real
 * block damage. Active explosions are kept in a static list and ticked from
 * the server tick event.
 */
public final class ReactorExplosion {

    /**
     * Every running explosion lives here from start() until its tick() reports it has reached END,
     * so several can run at once.
     */
    private static final List<ReactorExplosion> ACTIVE = new ArrayList<>();

    private final ServerLevel level;
    private final BlockPos site;
    private BlockPos center;              // global (sub-level) position, refreshed every tick
    private final BlockPos boxMin;
    private final BlockPos boxMax;
    private double blastMult = 1.0;       // wave-block chew scale (0.45 early wave, 2.4 finale)
    /**
     * Kept apart from heard so the finale wave hits, knocks back and echoes for players the first
     * wave already reached.
     */
    private final Map<UUID, Integer> heardFinal = new HashMap<>();

    private int age;
    private static final int END = 2400;
    /**
     * Each player is entered once, so the wave sounds and knocks them back only once. The stored
     * age is the baseline for the delayed echoes in extras().
     */
    private final Map<UUID, Integer> heard = new HashMap<>();   // player -> age when the wave reached them

    /**
     * Stays null until the finale blast at age 1300. The ruin steps below check for null, so they
     * do nothing before then.
     */
    private Ruins.Devastation ruin;   // total block-level annihilation, sliced over the finale
    private static final int RUIN_SLICES = 10;
    private final boolean cascade;
    private boolean cascadeStarted;

    /**
     * With skipSmall the counter starts at 1130, so the first tick is 1131. Every event keyed to
     * age 1 to 180 is skipped, and the build-up begins 29 ticks later at 1160.
     */
    private ReactorExplosion(ServerLevel level, BlockPos center, BlockPos boxMin, BlockPos boxMax, boolean skipSmall, boolean cascade) {
        this.level = level;
        // site stays the fixed placement position. center and the tick coordinates follow it onto
        // the global plot.
        this.site = center;
        this.center = center;
        this.boxMin = boxMin;
        this.boxMax = boxMax;
        this.cascade = cascade;
        // skipSmall skips the small opening blast and goes straight to the
        // meltdown build-up and the big finale blast.
        if (skipSmall) age = 1130;
    }

    /** Begin a detonation; ticks itself from the server tick event until done. */
    public static void start(ServerLevel level, BlockPos center, BlockPos boxMin, BlockPos boxMax, boolean skipSmall, boolean cascade) {
        ACTIVE.add(new ReactorExplosion(level, center, boxMin, boxMax, skipSmall, cascade));
    }

    public static void onServerTick(ServerTickEvent.Post ev) {
        Iterator<ReactorExplosion> it = ACTIVE.iterator();
        while (it.hasNext()) {
            // Removed through the iterator once tick() returns true, or once another server ticks
            // after its world has closed.
            ReactorExplosion e = it.next();
            if (e.level.getServer() != ev.getServer() || e.tick()) it.remove();
        }
    }

    private boolean tick() {
        age++;
        // Follow the site onto the global plot even when its sub-level moves.
        Vec3 gc = SableCompat.global(level, Vec3.atCenterOf(site));
        // Refreshed every tick, so block work keyed to center (fires, spills, crater, sounds)
        // lands where the site is now, not where it started.
        this.center = BlockPos.containing(gc);
        double x = gc.x, y = gc.y, z = gc.z;

        // The instant everything goes white: a flash, a crack, thunder.
        if (age == 1) {
            Flash.send(level, x, y + 3, z, 400, 60, 0.75f);
            level.playSound(null, center, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.BLOCKS, 8.0f, 0.5f);
            level.playSound(null, center, SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.BLOCKS, 8.0f, 0.5f);
        }

        // The shockwave, early: a ring of cloud and small explosions marching
        // outward, shoving the entities it passes.
        if (age <= 40) shockwave(x, y, z, 2 + age * 2.4);

        // The opening blast: the reactor blocks are flung outward and upward,
        // a block-breaking explosion, a fallout release and a withered crater.
        if (age == 20) {
            launchReactorBlocks(site.getX() + .5, site.getY() + .5, site.getZ() + .5);
            level.explode(null, x, y, z, 6.0f, Level.ExplosionInteraction.BLOCK);
            // The flag guarantees the cascade starts at most once, whether it comes from the
            // opening blast or the finale.
            if (cascade && !cascadeStarted) {
                cascadeStarted = true;
                ResonanceCascade.start(level, center);
            }
            level.playSound(null, center, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.BLOCKS, 10.0f, 0.4f);
            // The fission product cloud vents into the fallout system.
            Fallout.get(level).release(center, 2500.0);
            blightCrater();
        }

        // The dust plume climbing and spreading high above: fire and a
        // ballooning cap right after, then a dark dusty column that keeps
        // rolling upward.
        if (age >= 20 && age < 200) dustColumn(x, y, z, age - 20);

        // The hot zone boundary: a green circle of dust 100 blocks out.
        if (age >= 30 && age < END && age % 10 == 0) markZone(x, z);
        extras(x, y, z);
        aftershocks(x, y, z);
        finale(x, y, z);

        // True once age reaches END (2400 ticks), which ends both the effects and the sound
        // bookkeeping.
        return age >= END;
    }

    // Cherenkov: electrons outrunning light in water-blue.
    private static final DustParticleOptions CHERENKOV =
        new DustParticleOptions(new org.joml.Vector3f(0.25f, 0.80f, 1.0f), 2.0f);
    // Pulverized concrete/earth: large billows, so the ground shockwave
    // reads as a moving wall of dust, not fire or fog.
    private static final DustParticleOptions DUST =
        new DustParticleOptions(new org.joml.Vector3f(0.45f, 0.40f, 0.33f), 3.0f);

    /**
     * The effects of the opening blast and the long collapse: flashes, the
     * burn of the first blast, dust rings, the Cherenkov glow, fires, the
     * block-breaking wave and the delayed sounds it leaves behind.
     */
    private void extras(double x, double y, double z) {
        // Prompt white flash at the core.
        if (age <= 4) level.sendParticles(ParticleTypes.FLASH, x, y + 2, z, 1, 0, 0, 0, 0);

        // -- The opening blast: burns and hurts everything nearby, weaker with
        //    distance.
        if (age == 20) {
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y + 2, z, 3, 3.0, 2.0, 3.0, 0);
            level.sendParticles(ParticleTypes.FLASH, x, y + 3, z, 1, 0, 0, 0, 0);
            AABB burn = new AABB(x - 30, y - 15, z - 30, x + 30, y + 30, z + 30);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, burn)) {
                double d = Math.sqrt(e.distanceToSqr(x, y, z));
                // Fire and damage fall off linearly over 32 blocks. At d = 0 that is 220 fire
                // ticks and 40 damage; at d = 16 it is 120 ticks and 20 damage. Damage never drops
                // below 2.
                e.setRemainingFireTicks((int) (200 * (1 - d / 32.0)) + 20);
                e.hurt(level.damageSources().explosion(null), (float) Math.max(2, 40 * (1 - d / 32.0)));
            }
        }

        // Blast-radius shell that races outward, concentric with the wavefront.
        if (age <= 40 && age % 2 == 0) {
            // Same radius formula as the early shockwave, so the shell stays concentric with it:
            // age 10 gives 26 blocks and age 40 gives 98.
            double r = 2 + age * 2.4;
            int n = 40;
            for (int i = 0; i < n; i++) {                          // sphere-ish shell
                // A Fibonacci sphere. yy steps evenly from near 1 to near -1, and phi advances by
                // the golden angle in radians, so the 40 points spread evenly. The vertical extent
                // is flattened to 0.7 of the radius.
                double yy = 1 - 2 * (i + .5) / n, rr = Math.sqrt(1 - yy * yy), phi = i * 2.399963;
                level.sendParticles(ParticleTypes.POOF,
                    x + Math.cos(phi) * rr * r, y + yy * r * .7 + 2, z + Math.sin(phi) * rr * r,
                    1, 0.1, 0.1, 0.1, 0);
            }
        }

        // -- A slow ring of dust rolling outward over the ground. The block
        //    damage lives in ringBlast().
        if (age >= 20 && age < 130 && age % 2 == 0) {
            // Grows one block per tick, from 6 at age 20 to 114 at age 128.
            double r = 6 + (age - 20) * 1.0;
            for (int i = 0; i < 36; i++) {
                double a = 2 * Math.PI * i / 36 + age * 0.1;
                double px = x + Math.cos(a) * r, pz = z + Math.sin(a) * r;
                // Points in unloaded chunks are skipped so the height lookup never forces a chunk
                // load.
                if (!level.hasChunkAt(new BlockPos((int) px, (int) y, (int) pz))) continue;
                double py = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) px, (int) pz) + 0.8;
                level.sendParticles(DUST, px, py, pz, 2, 0.8, 0.5, 0.8, 0);
            }
        }

        // -- Cherenkov: a blue column glows over the core until the finale
        //    takes over at 1300.
        if (age >= 22 && age < 1300 && age % 2 == 0) {
            for (int h = 0; h < 70; h += 3) {
                if (level.random.nextInt(3) != 0) continue;
                level.sendParticles(CHERENKOV, x + (level.random.nextDouble() - .5), y + h,
                    z + (level.random.nextDouble() - .5), 1, 0.1, 0.5, 0.1, 0);
            }
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                x, y + 1, z, 2, 0.8, 0.3, 0.8, 0.03);
        }

        // -- Fires: up to 60 tries to light fire on solid ground within
        //    12 blocks of the center.
        if (age == 30) {
            for (int i = 0; i < 60; i++) {
                // Columns are picked from -12 to +12 on x and z. The scan starts 6 above center
                // and goes 14 blocks down, so it covers y+6 to y-7 and lights the first air block
                // that sits on solid ground.
                BlockPos p = center.offset(level.random.nextInt(25) - 12, 6, level.random.nextInt(25) - 12);
                for (int dy = 0; dy < 14; dy++) {
                    BlockPos q = p.below(dy);
                    if (level.hasChunkAt(q) && level.getBlockState(q).isAir()
                        && level.getBlockState(q.below()).isSolid()) {
                        level.setBlock(q, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
                        break;
                    }
                }
            }
        }

        // -- Sustained drama across the whole collapse: a base vent of lava
        //    and a low rolling smoke.
        if (age >= 30 && age < 1300 && age % 5 == 0) {
            level.sendParticles(ParticleTypes.LAVA, x, y + 3, z, 3, 4.0, 2.0, 4.0, 0.2);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 2, z, 4, 3.0, 1.0, 3.0, 0.03);
        }

        // -- The block-breaking shockwave: a ring that grows outward each tick
        //    and sounds for every player it reaches.
        if (age >= 20 && age <= 180) {
            // Grows 2.2 blocks per tick: 8 at age 20, 96 at age 60, 360 at age 180.
            double r = 8 + (age - 20) * 2.2;
            // ringBlast reads blastMult from the field, so the weaker early-wave scale is set only
            // for this call and then put back.
            blastMult = 0.45;
            ringBlast(x, y, z, r);
            blastMult = 1.0;
            shockSounds(x, y, z, r);
        }

        // Delayed echoes for players the wave has reached: a roar, thunder,
        // then a sonic boom.
        for (Map.Entry<UUID, Integer> e : heard.entrySet()) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(e.getKey());
            if (p == null) continue;
            // Ticks since the ring reached this player. Each echo fires on one exact tick, so each
            // sounds once.
            int since = age - e.getValue();
            if (since == 18) p.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, 2.5f, 0.25f);
            if (since == 45) p.playNotifySound(SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.AMBIENT, 1.6f, 0.30f);
            if (since == 90) p.playNotifySound(SoundEvents.WARDEN_SONIC_BOOM, SoundSource.AMBIENT, 0.8f, 0.30f);
        }

        // Contamination spills scattered around the site.
        if (age == 50) {
            for (int i = 0; i < 8; i++) {
                Contamination.spill(level, center.offset(level.random.nextInt(51) - 25, 0,
                    level.random.nextInt(51) - 25), 400);
            }
        }
    }

    /**
     * A ring of block-breaking at radius {@code r}: light blocks near the
     * surface (plants, snow, glass) are blown away, and sturdy burnable
     * blocks may catch fire. Throttled so a wide ring never drops the server.
     */
    private void ringBlast(double x, double y, double z, double r) {
        // Strength falls with range. For the early wave (0.45): r = 8 gives 0.39. For the finale
        // (2.4): r = 40 gives 1.33, r = 100 gives 0.8.
        double strength = blastMult / (1.0 + r * 0.02); // damage decays with range
        // About one point per 1.3 blocks of circumference, clamped to 30..420. r = 8 gives 38
        // points, and the 420 cap is reached near r = 87.
        int points = Math.min(420, Math.max(30, (int) (2.0 * Math.PI * r / 1.3)));
        // At most 900 blocks are cleared per call, however wide the ring grows.
        int budget = 900;
        for (int i = 0; i < points && budget > 0; i++) {
            double a = 2 * Math.PI * i / points + level.random.nextDouble() * 0.05;
            int bx = (int) Math.floor(x + Math.cos(a) * r);
            int bz = (int) Math.floor(z + Math.sin(a) * r);
            if (!level.hasChunkAt(new BlockPos(bx, (int) y, bz))) continue;
            // The heightmap gives the first free y, so minus one is the topmost motion-blocking
            // block of the column.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz) - 1;
            // Only the top few blocks of the surface.
            for (int dy = 0; dy < 8 && budget > 0; dy++) {
                BlockPos pos = new BlockPos(bx, top - dy, bz);
                BlockState s = level.getBlockState(pos);
                if (s.isAir() || s.liquid()) continue;
                // The first sturdy block stops the wave in this column; a
                // burnable one may catch fire.
                if (!light(s)) {
                    // Fire is lit only when r is under 60 times strength. For the early wave at r
                    // = 8 that limit is about 23, and for the finale at r = 40 it is 80. Fire also
                    // needs a 6%-times-strength roll and air directly above.
                    if (Ruins.burnable(s) && r < 60 * strength && level.random.nextDouble() < 0.06 * strength) {
                        BlockPos up = pos.above();
                        if (level.getBlockState(up).isAir())
                            level.setBlock(up, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
                    }
                    break;
                }
                // Flag 2 sends the change to clients but skips neighbour updates, which keeps wide
                // rings from cascading block updates.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                budget--;
                if (level.random.nextInt(12) == 0)
                    level.sendParticles(ParticleTypes.POOF,
                        pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, 3, .4, .4, .4, 0.05);
            }
            // A dust wall rides the wavefront.
            if (i % 2 == 0) level.sendParticles(DUST, bx + .5, top + 1.5, bz + .5, 1, 0.8, 1.2, 0.8, 0);
        }
    }

    /** What the shockwave physically chews: vegetation, snow, glass. */
    private static boolean light(BlockState s) {
        // Snow counts as light except full snow blocks, which stop the wave like any sturdy block.
        return s.is(BlockTags.LEAVES)
            || s.is(BlockTags.REPLACEABLE_BY_TREES)
            || s.is(BlockTags.FLOWERS)
            || s.is(BlockTags.CROPS)
            || s.is(BlockTags.SNOW) && !s.is(Blocks.SNOW_BLOCK)
            || s.is(BlockTags.IMPERMEABLE)        // glass blocks
            || s.is(Tags.Blocks.GLASS_PANES)
            || s.is(BlockTags.SAPLINGS)
            || s.is(Blocks.VINE);
    }

    /** Plays the blast once for each player the ring reaches and knocks them back. */
    private void shockSounds(double x, double y, double z, double r) {
        shockSounds(x, y, z, r, heard, 1.0f);
    }

    private void shockSounds(double x, double y, double z, double r, Map<UUID, Integer> heard, float loud) {
        for (ServerPlayer p : level.players()) {
            if (heard.containsKey(p.getUUID())) continue;
            // Horizontal distance only, so height above or below the blast does not delay the hit.
            double d = Math.sqrt((p.getX() - x) * (p.getX() - x) + (p.getZ() - z) * (p.getZ() - z));
            if (d > r || d > 500) continue;                 // not reached yet / out of earshot anyway
            heard.put(p.getUUID(), age);
            // Volume drops by 1 per 50 blocks, from 10 at the centre to a floor of 1.5 from 425
            // blocks on, then is scaled by loud.
            float vol = (float) Math.max(1.5, 10.0 - d / 50.0) * loud;
            // Layered roar, boom, crack and groan.
            p.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, vol, 0.3f);
            p.playNotifySound(SoundEvents.WARDEN_SONIC_BOOM, SoundSource.AMBIENT, vol * 0.7f, 0.5f);
            p.playNotifySound(SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.AMBIENT, vol * 0.6f, 0.4f);
            p.playNotifySound(SoundEvents.IRON_GOLEM_DEATH, SoundSource.AMBIENT, vol * 0.4f, 0.25f);
            // Knock the player away from the epicentre.
            p.setDeltaMovement(p.getDeltaMovement().add((p.getX() - x) / Math.max(5, d) * 0.9, 0.35,
                (p.getZ() - z) / Math.max(5, d) * 0.9));
            // Marks the velocity change for sending to the client; otherwise the knockback is lost
            // for players.
            p.hurtMarked = true;
        }
    }

    /**
     * The initial shockwave ring: dust and sparse detonations marching out.
     * Entities on the ring are pushed outward, living ones also hurt.
     */
    private void shockwave(double x, double y, double z, double radius) {
        // Three points per block of radius, at least 24. At radius 30 that is 90 points.
        int points = Math.max(24, (int) (radius * 3));
        for (int i = 0; i < points; i++) {
            double a = 2 * Math.PI * i / points;
            double px = x + Math.cos(a) * radius, pz = z + Math.sin(a) * radius;
            if (!level.hasChunkAt(new BlockPos((int) px, (int) y, (int) pz))) continue;
            double py = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) px, (int) pz) + 0.3;
            level.sendParticles(ParticleTypes.CLOUD, px, py, pz, 1, 0.3, 0.2, 0.3, 0.02);
            if (i % 3 == 0) level.sendParticles(ParticleTypes.EXPLOSION, px, py + 0.5, pz, 1, 0.2, 0.2, 0.2, 0);
        }
        AABB box = new AABB(
            x - radius - 3, y - 10, z - radius - 3, x + radius + 3, y + 20, z + radius + 3);
        for (Entity e : level.getEntitiesOfClass(Entity.class, box)) {
            double dx = e.getX() - x, dz = e.getZ() - z;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Only entities within 3 blocks of the ring are hit. The d < 1 guard keeps the centre,
            // where dx / d would blow up, out of it.
            if (Math.abs(d - radius) > 3 || d < 1) continue;
            // A push of 2.0 at the centre, 1.0 at 40 blocks, and a floor of 0.3 from 68 blocks.
            double push = Math.max(0.3, 2.0 - d / 40.0);     // weaker with distance
            e.setDeltaMovement(e.getDeltaMovement().add(dx / d * push, 0.5, dz / d * push));
            e.hurtMarked = true;
            // Damage lands only every fourth tick, while the push applies every tick.
            if (e instanceof LivingEntity le && age % 4 == 0)
                le.hurt(level.damageSources().explosion(null), 6);
        }
    }

    private void launchReactorBlocks(double cx, double cy, double cz) {
        int launched = 0;
        for (BlockPos p : BlockPos.betweenClosed(boxMin, boxMax)) {
            BlockState s = level.getBlockState(p);
            if (s.isAir() || s.liquid()) continue;
            // Checked before the increment, so up to 301 blocks are launched.
            if (launched > 300) break;                 // keep entity counts sane
            // Roughly half the eligible blocks are skipped at random.
            if (level.random.nextBoolean()) continue;  // scatter, don't perfectly pile
            BlockPos pos = p.immutable();
            FallingBlockEntity fb =
                FallingBlockEntity.fall(level, pos, s);
            // Fling outward from the center (random direction at the very
            // center) and high up, with a little jitter.
            Vec3 out = new Vec3(pos.getX() + .5 - cx, 0, pos.getZ() + .5 - cz);
            // A block at the very centre has no outward direction; a random one is used so
            // normalize() never sees a zero vector.
            if (out.lengthSqr() < 0.01) out = new Vec3(level.random.nextDouble() - .5, 0, level.random.nextDouble() - .5);
            out = out.normalize();
            double speed = 0.4 + level.random.nextDouble() * 1.1;
            fb.setDeltaMovement(out.x * speed + (level.random.nextDouble() - .5) * 0.4,
                                0.9 + level.random.nextDouble() * 1.4,
                                out.z * speed + (level.random.nextDouble() - .5) * 0.4);
            // Keeps the falling blocks from turning into item drops.
            fb.dropItem = false;
            launched++;
            fb.hurtMarked = true;
        }
    }

    private void dustColumn(double x, double y, double z, int t) {
        // A rising plume: fire and smoke at the base first, then a cap
        // that spreads out once the column is tall enough.
        double height = Math.min(55, t * 0.7);
        for (int i = 0; i < 4; i++) {
            double h = level.random.nextDouble() * height;
            double w = 1.5 + h * 0.03;               // a column, not a wall
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                x + (level.random.nextDouble() - .5) * w, y + h, z + (level.random.nextDouble() - .5) * w,
                1, 0.2, 0.3, 0.2, 0.01);
        }
        if (t < 60) { // fresh fire at the base
            level.sendParticles(ParticleTypes.FLAME, x, y + 0.5, z, 6, 2.5, 1.0, 2.5, 0.05);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 1.0, z, 6, 3.0, 1.5, 3.0, 0.04);
        }
        if (height > 20) { // the cap spreading like a mushroom
            // The cap widens by 0.35 per block of height above 20. At full height 55 it is about
            // 15 blocks.
            double r = 3 + (height - 20) * 0.35;
            for (int i = 0; i < 6; i++) {
                double a = level.random.nextDouble() * 2 * Math.PI;
                double rr = r * (0.6 + level.random.nextDouble() * 0.4);
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    x + Math.cos(a) * rr, y + height + level.random.nextDouble() * 3, z + Math.sin(a) * rr,
                    1, 0.3, 0.2, 0.3, 0.01);
            }
        }
    }

    /** Withers the center and 200 random surface spots within 20 blocks of it. */
    private void blightCrater() {
        Fallout.wither(level, center, 100.0);
        for (int i = 0; i < 200; i++) {
            // Offsets from -20 to +20 on each axis, a square of 41 by 41.
            int dx = level.random.nextInt(41) - 20, dz = level.random.nextInt(41) - 20;
            BlockPos p = center.offset(dx, 0, dz);
            if (!level.hasChunkAt(p)) continue;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, p.getX(), p.getZ()) - 1;
            Fallout.wither(level, new BlockPos(p.getX(), y, p.getZ()), 100.0);
        }
    }

    /** The 100-block hot-zone boundary as a glowing green circle of dust. */
    private void markZone(double x, double z) {
        DustParticleOptions green = new DustParticleOptions(new org.joml.Vector3f(0.40f, 1.0f, 0.15f), 2.5f);
        for (int i = 0; i < 160; i++) {
            double a = 2 * Math.PI * i / 160;
            double px = x + Math.cos(a) * 100, pz = z + Math.sin(a) * 100;
            // Only loaded chunks are drawn, so the circle shows only in loaded terrain.
            if (!level.hasChunkAt(new BlockPos((int) px, 64, (int) pz))) continue;
            double py = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) px, (int) pz) + 0.5;
            level.sendParticles(green, px, py, pz, 2, 0.3, 0.3, 0.3, 0);
        }
    }

    /**
     * Aftershocks: random small detonations across the site during the long
     * collapse, each throwing a few burning blocks.
     */
    private void aftershocks(double x, double y, double z) {
        if (age < 140 || age >= 1300) return;
        // Rate climbs as the finale approaches.
        int every = Math.max(18, 90 - (age - 140) / 14);
        if (level.random.nextInt(every) != 0) return;
        double ex = x + (level.random.nextDouble() - .5) * 36;
        double ez = z + (level.random.nextDouble() - .5) * 36;
        double ey = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) ex, (int) ez) + 1;
        float power = 4.0f + level.random.nextFloat() * 5.0f;
        level.explode(null, ex, ey, ez, power, Level.ExplosionInteraction.BLOCK);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, ex, ey + 1, ez, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FLAME, ex, ey + 1, ez, 40, 2.0, 1.5, 2.0, 0.12);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, ex, ey + 2, ez, 40, 2.5, 2.0, 2.5, 0.08);
        Blasts.rumble(level, ex, ey, ez, 2.5f, 350);
        // Some debris is thrown up burning.
        for (int i = 0; i < 5; i++) {
            BlockPos p = new BlockPos(
                (int) ex + level.random.nextInt(7) - 3, (int) ey - 1, (int) ez + level.random.nextInt(7) - 3);
            if (!level.hasChunkAt(p) || level.getBlockState(p).isAir() || level.getBlockState(p).liquid()) continue;
            // A destroy speed below zero marks an unbreakable block.
            if (level.getBlockState(p).getDestroySpeed(level, p) < 0) continue;   // unbreakable blocks stay
            FallingBlockEntity fb =
                FallingBlockEntity.fall(level, p, level.getBlockState(p));
            fb.setDeltaMovement((level.random.nextDouble() - .5) * 1.2, 0.8 + level.random.nextDouble() * 1.0,
                (level.random.nextDouble() - .5) * 1.2);
            fb.dropItem = false;
            fb.setRemainingFireTicks(100);
            fb.hurtMarked = true;
        }
    }

    /**
     * The finale: a build-up over the core, then the big blast at 1300 with
     * flung burning debris, the site's devastation, a second block-breaking
     * wave, delayed echoes and a giant smoke column.
     */
    private void finale(double x, double y, double z) {
        // Everything here runs from age 1160 to 1560, which is t up to 260 after the big blast.
        if (age < 1160 || age > 1560) return;
        // The build-up before the big blast.
        if (age < 1300) {
            if (age % 15 == 0) {            // heartbeat and rumble
                level.playSound(null, center, SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.BLOCKS, 6, 0.4f);
                Blasts.rumble(level, x, y, z, 1.5f, 400);
            }
            // Lava, soul fire and a taller Cherenkov column over the vent.
            level.sendParticles(ParticleTypes.LAVA, x, y + 3, z, 6, 5.0, 2.0, 5.0, 0.3);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y + 2, z, 6, 3.0, 4.0, 3.0, 0.08);
            if (age % 4 == 0) for (int h = 0; h < 90; h += 2)
                level.sendParticles(CHERENKOV, x + (level.random.nextDouble() - .5) * 2, y + h, z + (level.random.nextDouble() - .5) * 2, 1, 0.2, 0.5, 0.2, 0);
            return;
        }
        int t = age - 1300;
        if (t == 0) {
            // The big blast: whiteout, flung burning debris, explosion and fire.
            Flash.send(level, x, y + 6, z, 600, 80, 0.95f);
            level.playSound(null, center, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.BLOCKS, 12, 0.3f);
            for (int i = 0; i < 6; i++)
                level.sendParticles(ParticleTypes.FLASH,
                    x + (level.random.nextDouble() - .5) * 10, y + 4 + i * 3,
                    z + (level.random.nextDouble() - .5) * 10, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y + 4, z, 10, 8.0, 4.0, 8.0, 0);
            // Fling a random fifth of the breakable blocks around the site
            // outward, burning.
            int launched = 0;
            // A 21 by 21 box, rising from 1 to 18 above the fixed site, not the moving center.
            for (BlockPos p : BlockPos.betweenClosed(site.offset(-10, 1, -10), site.offset(10, 18, 10))) {
                BlockState s = level.getBlockState(p);
                // This uses continue rather than break, so the loop still visits the whole box
                // after the 220 cap; it just launches nothing more.
                if (s.isAir() || s.liquid() || launched >= 220) continue;
                // About one eligible block in five is picked.
                if (level.random.nextInt(5) != 0) continue;
                if (s.getDestroySpeed(level, p) < 0) continue;
                BlockPos q = p.immutable();
                FallingBlockEntity fb =
                    FallingBlockEntity.fall(level, q, s);
                Vec3 out = new Vec3(q.getX() - site.getX(), 0, q.getZ() - site.getZ());
                out = out.lengthSqr() < 0.01 ? new Vec3(level.random.nextDouble() - .5, 0, level.random.nextDouble() - .5).normalize() : out.normalize();
                double v = 0.6 + level.random.nextDouble() * 1.6;
                fb.setDeltaMovement(out.x * v, 1.0 + level.random.nextDouble() * 1.8, out.z * v);
                fb.dropItem = false;
                fb.setRemainingFireTicks(160);
                fb.hurtMarked = true;
                launched++;
            }
            level.explode(null, x, y, z, 8.0f, Level.ExplosionInteraction.BLOCK);
            ruin = new Ruins.Devastation(level, site, boxMin, boxMax);
            ruin.landAt(center);
            if (cascade && !cascadeStarted) {
                cascadeStarted = true;
                ResonanceCascade.start(level, center);
            }
            Fallout.get(level).release(center, 6000.0);
            AABB burn = new AABB(x - 60, y - 20, z - 60, x + 60, y + 50, z + 60);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, burn)) {
                double d = Math.sqrt(e.distanceToSqr(x, y, z));
                e.setRemainingFireTicks((int) (300 * (1 - d / 64.0)) + 20);
                e.hurt(level.damageSources().explosion(null), (float) Math.max(3, 60 * (1 - d / 64.0)));
            }
            level.sendParticles(ParticleTypes.FLAME, x, y + 4, z, 300, 8.0, 5.0, 8.0, 0.35);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 6, z, 300, 9.0, 6.0, 9.0, 0.2);
            Blasts.rumble(level, x, y, z, 8.0f, 600);
        }
        // Total annihilation chews the site's blocks over the next ticks.
        if (ruin != null && t >= 1 && t <= RUIN_SLICES) ruin.step(t - 1, RUIN_SLICES);
        if (ruin != null && t == RUIN_SLICES + 1) ruin.pit();
        if (ruin != null && t == RUIN_SLICES + 2) ruin.scatter(70);
        // The second wave: a stronger expanding block-breaking ring.
        blastMult = 2.4;
        // The finale ring grows 2.6 blocks per tick from 10: 140 at t = 50 and 530 at t = 200.
        double r = t * 2.6 + 10;
        if (t <= 200) {
            ringBlast(x, y, z, r);
            // The separate map lets every player be hit again. loud = 1.5 scales the volume: 15 at
            // the centre and 2.25 at the floor.
            shockSounds(x, y, z, r, heardFinal, 1.5f);     // louder far-field hit
        }
        blastMult = 1.0;
        // A staggered series of booms behind the ring for each player it reached.
        for (Map.Entry<UUID, Integer> e : heardFinal.entrySet()) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(e.getKey());
            if (p == null) continue;
            int since = age - e.getValue();
            if (since == 14) p.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, 4.0f, 0.22f);
            if (since == 40) p.playNotifySound(SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.AMBIENT, 2.5f, 0.25f);
            if (since == 80) p.playNotifySound(SoundEvents.WARDEN_SONIC_BOOM, SoundSource.AMBIENT, 1.2f, 0.25f);
            if (since == 130) p.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, 1.5f, 0.2f);
        }
        // The big smoke column over the site.
        if (t < 220) bigColumn(x, y, z, t);
        // A dust wall rolling outward over the ground.
        if (t < 150 && t % 2 == 0) {
            double sr = 8 + t * 1.8;
            for (int i = 0; i < 48; i++) {
                double a = 2 * Math.PI * i / 48 + t * 0.07;
                double px = x + Math.cos(a) * sr, pz = z + Math.sin(a) * sr;
                if (!level.hasChunkAt(new BlockPos((int) px, (int) y, (int) pz))) continue;
                double py = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) px, (int) pz) + 1.0;
                level.sendParticles(DUST, px, py, pz, 3, 1.2, 0.8, 1.2, 0);
            }
        }
    }

    /** A wide, billowing convection cap of smoke that rises. */
    private void bigColumn(double x, double y, double z, int t) {
        // The column rises 1.2 blocks per tick and stops at 110, reached near t = 92.
        double height = Math.min(110, t * 1.2);
        for (int i = 0; i < 8; i++) {
            double h = level.random.nextDouble() * height;
            double w = 3 + h * 0.06;
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                x + (level.random.nextDouble() - .5) * w, y + h, z + (level.random.nextDouble() - .5) * w,
                1, 0.3, 0.4, 0.3, 0.015);
        }
        if (t < 80) {
            level.sendParticles(ParticleTypes.FLAME, x, y + 1, z, 12, 5.0, 2.0, 5.0, 0.08);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 2, z, 12, 6.0, 3.0, 6.0, 0.06);
        }
        if (height > 40) {
            // The cap radius grows by half a block per block of height above 40, reaching 41 at
            // full height.
            double r = 6 + (height - 40) * 0.5;
            for (int i = 0; i < 14; i++) {
                double a = level.random.nextDouble() * 2 * Math.PI;
                double rr = r * (0.55 + level.random.nextDouble() * 0.45);
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    x + Math.cos(a) * rr, y + height + level.random.nextDouble() * 6 - 2, z + Math.sin(a) * rr,
                    1, 0.4, 0.3, 0.4, 0.01);
            }
            for (int i = 0; i < 10; i++) { // big wispy cap that expands
                double a = 2 * Math.PI * i / 10 + t * 0.05;
                level.sendParticles(ParticleTypes.CLOUD,
                    x + Math.cos(a) * r, y + height - 4, z + Math.sin(a) * r, 1, 0.6, 0.6, 0.6, 0);
            }
        }
    }
}
