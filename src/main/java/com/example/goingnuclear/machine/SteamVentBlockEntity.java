/*
 * Drains steam or exhaust steam from a 2000 mB tank on the server every PERIOD ticks, at up to the
 * configured rate, with particles and sound scaled to load. The tank is filled through the handler
 * on the block's facing side. serverTick computes the drained amount and folds it into a smoothed
 * rate that the goggle tooltip reads. Once a second the server pushes the block entity data, built
 * by getUpdateTag from saveAdditional, so clients see a current rate.
 */
package com.example.goingnuclear.machine;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModFluids;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Vents up to {@link Config#VENT_STEAM} mB/s of steam or exhaust steam taken in through its
 * facing side, with cloud particles and an occasional hiss when steam effects are enabled.
 */
public class SteamVentBlockEntity extends BlockEntity implements IHaveGoggleInformation {
    /**
     * PERIOD is in ticks; DT is the same span in seconds, 5 / 20 = 0.25, so a config rate in mB/s
     * times DT gives mB per vent step.
     */
    private static final int PERIOD = 5;
    private static final double DT = PERIOD / 20.0;

    /**
     * Capacity is 2000 mB, and the filter admits only steam or exhaust steam; marking the block
     * entity changed on every fill or drain makes the tank contents get saved.
     */
    private final FluidTank steam = new FluidTank(2000,
            fs -> fs.getFluid().isSame(ModFluids.STEAM.get()) || fs.getFluid().isSame(ModFluids.EXHAUST_STEAM.get())) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };

    /** Smoothed vent rate (mB/s), for the goggle readout. */
    private float rate;

    public SteamVentBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STEAM_VENT.get(), pos, state);
    }

    /**
     * A null side (an internal query) or the facing side returns the tank; every other side
     * returns null, so nothing can be piped in from there.
     */
    @Nullable
    public IFluidHandler handler(@Nullable Direction side) {
        return (side == null || side == getBlockState().getValue(SteamVentBlock.FACING)) ? steam : null;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SteamVentBlockEntity be) {
        // The client returns here at once, and the server does work only on ticks divisible by
        // PERIOD.
        if (!(level instanceof ServerLevel sl) || level.getGameTime() % PERIOD != 0) return;

        // With the config at 400 mB/s a step allows 100 mB, so a tank holding 60 mB gives out =
        // 60; the int cast truncates, so 10 mB/s gives 2.5 and then 2.
        int out = (int) Math.min(be.steam.getFluidAmount(), Config.VENT_STEAM.get() * DT);
        if (out > 0) be.steam.drain(out, IFluidHandler.FluidAction.EXECUTE);
        // Halfway exponential smoothing toward out / DT in mB/s: from 0 with out = 100 the rate
        // goes 200, 300, 350; values under 1 snap to 0 so an idle vent reads exactly zero.
        be.rate += ((out / DT) - be.rate) * 0.5;
        if (be.rate < 1) be.rate = 0;

        if (out > 0 && Config.STEAM_EFFECTS.get()) {
            Direction facing = state.getValue(SteamVentBlock.FACING);
            double load = Math.min(1.0, be.rate / Config.VENT_STEAM.get());
            // side is perpendicular to facing (EAST for a vertical vent, otherwise UP); particles
            // are shifted 0.3 toward it and blown along it.
            Direction side = facing.getAxis() == Direction.Axis.Y ? Direction.EAST : Direction.UP;
            // One particle per step at low load, up to five at load 1.0.
            int n = 1 + (int) (load * 4);
            for (int i = 0; i < n; i++) {
                // s spreads particles randomly up to 0.35 either way along the facing axis.
                double s = (level.random.nextDouble() - 0.5) * 0.7;
                double x = pos.getX() + 0.5 + facing.getStepX() * s + side.getStepX() * 0.3;
                double y = pos.getY() + 0.5 + facing.getStepY() * s + side.getStepY() * 0.3;
                double z = pos.getZ() + 0.5 + facing.getStepZ() * s + side.getStepZ() * 0.3;
                // A count of 0 makes the three offsets act as the particle's motion, scaled by the
                // final speed of 1, and the extra 0.02 gives a slight upward drift.
                sl.sendParticles(ParticleTypes.CLOUD, x, y, z, 0,
                        side.getStepX() * 0.2, side.getStepY() * 0.2 + 0.02, side.getStepZ() * 0.2, 1);
            }
            // Occasional hiss, louder under heavier load.
            if (level.getGameTime() % 40 == 0) {
                // Volume runs from 0.15 at no load to 0.5 at full load.
                level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.15f + 0.35f * (float) load, 0.6f);
            }
        }

        // Once a second, the block entity data is sent to clients so the goggle rate stays
        // current. UPDATE_CLIENTS notifies clients only.
        if (level.getGameTime() % 20 == 0) sl.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Shows the smoothed rate rounded to whole mB/s against the configured maximum; on the client
     * the rate is the one from the last update packet. Returning true tells the goggles to display
     * these lines.
     */
    @Override
    public boolean addToGoggleTooltip(List<Component> tip, boolean sneak) {
        tip.add(Component.literal("    ").append(Component.translatable("block.goingnuclear.steam_vent")));
        tip.add(Component.literal("     ").append(Component.translatable("vent.goingnuclear.venting",
                String.format("%,.0f", rate), String.format("%,d", Config.VENT_STEAM.get())))
                .withStyle(ChatFormatting.AQUA));
        return true;
    }

    /**
     * Stores the tank under "Steam" and the rate under "Rate"; loadAdditional reads the same keys,
     * so both must change together.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg);
        tag.put("Steam", steam.writeToNBT(reg, new CompoundTag()));
        tag.putFloat("Rate", rate);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);
        steam.readFromNBT(reg, tag.getCompound("Steam"));
        rate = tag.getFloat("Rate");
    }

    /**
     * Reusing saveAdditional sends the full tank and rate to clients, both on chunk load and on
     * each sendBlockUpdated.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider reg) {
        CompoundTag tag = super.getUpdateTag(reg);
        saveAdditional(tag, reg);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
