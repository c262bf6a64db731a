package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.machine.Spillable;
import com.example.goingnuclear.radiation.RadioSources;
import com.example.goingnuclear.radiation.RadioactiveSource;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Takes spent fuel solution (from the reactor's waste nozzle or a pipe), lets it cool under water
 * and, once its short-lived activity is down, hands it to a neighbouring {@link CooledWasteSink}
 * (a dry cask or the reprocessing plant).
 */
public class SpentFuelPoolBlockEntity extends BlockEntity implements RadioactiveSource, Spillable,
        IHaveGoggleInformation {
    /**
     * Capacity in mB, shown in the goggle tooltip as well.
     */
    private static final int CAPACITY = 16_000;
    /** Short-lived activity per mB below which the fuel counts as cooled (the plant's limit). */
    static final double COOLED_SHORT_PER_MB = 1.0E9;
    /** mB handed to each neighbouring sink per second. */
    private static final int TRANSFER_PER_SECOND = 250;
    /** The water over the fuel lets 1% through. */
    private static final double SHIELDING = 0.01;

    /**
     * Holds the fuel and its three activity pools together.
     */
    private final SpentFuelStore store = new SpentFuelStore(CAPACITY);

    public SpentFuelPoolBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SPENT_FUEL_POOL.get(), pos, state);
    }

    /** Fill-only: fuel piped in arrives fresh. Cooled fuel leaves only to a sink beside the pool. */
    private final IFluidHandler handler = new IFluidHandler() {
        // Exposes one tank, with fill-only access from outside.
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int t) { return store.tank.getFluid(); }
        @Override public int getTankCapacity(int t) { return store.tank.getCapacity(); }
        @Override public boolean isFluidValid(int t, FluidStack s) { return store.tank.isFluidValid(s); }
        @Override public int fill(FluidStack resource, FluidAction action) {
            // addFresh always fills spent fuel solution, so without this check any fluid would be
            // taken in as fuel.
            if (!store.tank.isFluidValid(resource)) return 0;
            // A simulated fill reports the amount but adds no activity.
            int taken = store.addFresh(resource.getAmount(), action.simulate());
            if (taken > 0 && action.execute()) setChanged();
            return taken;
        }
        // Draining is refused, so cooled fuel can leave only through a neighbouring sink.
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return FluidStack.EMPTY; }
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return FluidStack.EMPTY; }
    };

    public IFluidHandler getHandler() {
        return handler;
    }

    private boolean cooled() {
        return store.shortPerMb() < COOLED_SHORT_PER_MB;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SpentFuelPoolBlockEntity be) {
        // Once a second: decay by 20 ticks' worth, then hand cooled fuel on.
        if (level.getGameTime() % 20 != 0) return;
        // decay(20) matches the one-second step gated above.
        be.store.decay(20);
        // The amount before the transfers decides whether clients need an update.
        int before = be.store.tank.getFluidAmount();
        for (Direction d : Direction.values()) {
            // This is checked before each side, because a transfer can empty the tank. Taking fuel
            // keeps the per-mB activity unchanged, so cooled() stays true as long as fuel remains.
            if (be.store.tank.isEmpty() || !be.cooled()) break;
            if (!(level.getBlockEntity(pos.relative(d)) instanceof CooledWasteSink sink)) continue;
            // Each sink gets up to 250 mB a second, limited by its free space. With all six sides
            // holding sinks, that is up to 1500 mB a second.
            int n = Math.min(TRANSFER_PER_SECOND, sink.freeSpace());
            if (n > 0) sink.receive(be.store.take(n));
        }
        // The activity changes every second, so the entity is always marked dirty.
        be.setChanged();
        // Clients see the new contents in the goggle tooltip.
        if (be.store.tank.getFluidAmount() != before || level.getGameTime() % 100 == 0)
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
    }

    @Override
    public int radioactiveVolume() {
        // This amount is what MachineBlock spills when the block is broken.
        return store.tank.getFluidAmount();
    }

    @Override
    public RadioSources.Emission emission() {
        return store.emission(SHIELDING);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ").append(Component.translatable("block.goingnuclear.spent_fuel_pool")));
        // The waste row always shows. The cooling row shows only with fuel in the tank: 2e9 Bq/mB
        // reads 50 %, and anything under 1e9 reads 100 %.
        tooltip.add(DryCaskBlockEntity.row("fuelcycle.goingnuclear.waste",
                store.tank.getFluidAmount() + " / " + CAPACITY + " mB", ChatFormatting.YELLOW));
        // How far the fuel has cooled, as threshold / current activity (100 % hands it on).
        if (!store.tank.isEmpty())
            tooltip.add(DryCaskBlockEntity.row("fuelcycle.goingnuclear.cooling", String.format("%.0f %%",
                    100.0 * Math.min(1.0, COOLED_SHORT_PER_MB / Math.max(1e-9, store.shortPerMb()))),
                    cooled() ? ChatFormatting.GREEN : ChatFormatting.GOLD));
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        store.save(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        store.load(tag, registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The update tag carries the full saved state, so the client tooltip sees both the tank
        // and the activity.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's contents come from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
