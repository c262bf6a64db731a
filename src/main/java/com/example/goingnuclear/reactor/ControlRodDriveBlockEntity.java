package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Client-side animated, smoothly-interpolating insertion and depth measurement for a drive. */
public class ControlRodDriveBlockEntity extends BlockEntity {

    private static final int MAX_DEPTH = 15; // how many blocks below the drive are scanned for channels
    private static final float SPEED = 0.010F; // normal driven movement per tick
    private static final float SCRAM_SPEED = 0.10F; // top speed of a scram drop
    private static final float SLOW_SCRAM_SPEED = 1F / 360F; // slow scram: full insertion over 360 ticks
    private static final float SLOW_SPEED = 0.002F; // driven movement while slow mode is set

    /** Commanded insertion 0..1, applied by the controller (synced field). */
    private float target = 1.0F;
    private boolean scram;
    /** Slow mode: rods move and scram at reduced speed. */
    private boolean slow;

    /** Depth (channel blocks the shaft can reach) — measured server-side. */
    private int depth;

    /** Client-side rendered state, interpolated toward target each tick. */
    private float shown = -1.0F; // -1 = not yet initialised (snap on first client tick)
    private float prevShown = -1.0F;
    private float velocity;
    private boolean wasScram;

    public ControlRodDriveBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONTROL_ROD.get(), pos, state);
    }

    public int depth() {
        return depth;
    }

    /** Called by the controller whenever its insertion/scram changes. */
    public void drive(int insertionPercent, boolean scrammedNow, boolean slowScramNow) {
        // Percentage clamped to 0..100 and mapped to 0..1; for example 150 becomes 1.0 and 35
        // becomes 0.35.
        float newTarget = Math.max(0, Math.min(100, insertionPercent)) / 100.0F;
        // Skipping unchanged commands avoids a block update packet on every controller tick.
        if (newTarget == target && scrammedNow == scram && slowScramNow == slow) {
            return;
        }
        target = newTarget;
        scram = scrammedNow;
        slow = slowScramNow;
        sync();
    }

    /** How many blocks the shaft can reach, straight down the centre column:
     *   - fuel channels and rod channels count toward the depth;
     *   - air, water and graphite moderator are passed through;
     *  anything else stops the scan. */
    private int measureDepth(Level level) {
        int found = 0;
        // Scans up to 15 blocks down; the result is the deepest channel reached, so passable gaps
        // between channels still count.
        for (int y = 1; y <= MAX_DEPTH; y++) {
            BlockState s = level.getBlockState(worldPosition.below(y));
            if (s.getBlock() instanceof FuelChannelBlock
                    || (s.getBlock() instanceof RbmkChannelBlock c && c.kind() == RbmkChannelBlock.Kind.ROD)) {
                found = y;
            } else if (!s.isAir() && !s.getFluidState().is(FluidTags.WATER)
                    && !s.is(ModBlocks.GRAPHITE_MODERATOR.get())) {
                break; // an obstruction (not a channel, water, or moderator) stops the shaft
            }
        }
        return found;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ControlRodDriveBlockEntity be) {
        // Adding the packed position spreads drives across ticks so they do not all measure in the
        // same tick.
        if ((level.getGameTime() + pos.asLong()) % 20L != 0) {
            return; // re-measure depth once a second
        }
        int d = be.measureDepth(level);
        if (d != be.depth) {
            be.depth = d;
            be.sync();
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, ControlRodDriveBlockEntity be) {
        // The first client tick snaps to the target so a freshly loaded rod does not animate from
        // zero.
        if (be.shown < 0.0F) {
            be.shown = be.prevShown = be.target;
            return;
        }
        be.prevShown = be.shown;

        float gap = be.target - be.shown;
        // Scram speeds apply only while moving toward more insertion; withdrawing during a scram
        // uses driven speed.
        if (be.scram && gap > 0.0F && be.slow) {
            // Slow scram: constant low speed.
            be.velocity = SLOW_SCRAM_SPEED;
        } else if (be.scram && gap > 0.0F) {
            // Scram drop: accelerates up to the scram top speed.
            be.velocity = Math.min(SCRAM_SPEED, be.velocity + SCRAM_SPEED / 6.0F);
        } else {
            // Driven movement: uniform motor speed.
            be.velocity = be.slow ? SLOW_SPEED : SPEED;
        }

        // Sparks while moving, more often during a scram.
        if (gap != 0.0F
                && level.random.nextInt(be.scram ? 2 : 6) == 0) {
            level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                    pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.7,
                    pos.getY() + 1.2 + level.random.nextDouble() * 0.6,
                    pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.7,
                    0.0, 0.02, 0.0);
        }
        // A single puff of cloud particles when a scram starts.
        boolean scramStart = be.scram && !be.wasScram;
        be.wasScram = be.scram;
        if (scramStart && gap > 0.0F) {
            // Puff height is one block above the drive top plus depth, with at least one block
            // when depth is 0.
            double top = pos.getY() + 1.9 + Math.max(1, be.depth);
            for (int i = 0; i < 6; i++) {
                level.addParticle(ParticleTypes.CLOUD,
                        pos.getX() + 0.5, top, pos.getZ() + 0.5,
                        (level.random.nextDouble() - 0.5) * 0.12, 0.06 + level.random.nextDouble() * 0.05,
                        (level.random.nextDouble() - 0.5) * 0.12);
            }
        }
        // Drive-motor sound while moving, throttled to every 12 ticks.
        if (gap != 0.0F && (level.getGameTime() + pos.asLong()) % 12L == 0L) {
            level.playLocalSound(pos, ModSounds.ROD_MOTOR.get(), SoundSource.BLOCKS,
                    be.scram ? 0.7F : 0.35F, be.scram ? 0.7F : 1.0F, false);
        }
        // Snapping when within one step avoids overshooting and oscillating around the target;
        // velocity resets so the next scram accelerates from rest.
        if (Math.abs(gap) <= be.velocity) {
            be.shown = be.target;
            be.velocity = 0.0F;
        } else {
            be.shown += Math.signum(gap) * be.velocity;
        }
    }

    /** Linearly interpolated insertion for rendering. */
    public float insertion(float partialTick) {
        if (shown < 0.0F) {
            return target;
        }
        return prevShown + (shown - prevShown) * partialTick;
    }

    public boolean scrammed() {
        return scram;
    }

    /** Whether the rod is currently driving between positions. */
    public boolean moving() {
        return shown >= 0.0F && shown != target;
    }

    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putFloat("Target", target);
        tag.putBoolean("Scram", scram);
        tag.putBoolean("Slow", slow);
        tag.putInt("Depth", depth);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Missing target loads as fully inserted, matching the field default.
        target = tag.contains("Target") ? tag.getFloat("Target") : 1.0F;
        scram = tag.getBoolean("Scram");
        slow = tag.getBoolean("Slow");
        depth = tag.getInt("Depth");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // The whole saved state goes to clients so target, scram, slow and depth reach clientTick.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, provider);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
