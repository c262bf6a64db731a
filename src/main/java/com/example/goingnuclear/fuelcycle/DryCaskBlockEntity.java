/*
 * Holds spent fuel in a SpentFuelStore of 8000 mB and accepts transfers as a CooledWasteSink until
 * it is sealed. The server tick advances decay once every 20 ticks. Emission comes from the store
 * with a shielding factor that is 20 times smaller when sealed. The saved tag is the store plus
 * the Sealed flag. The same tag serves as the client update tag and as the item data when
 * DryCaskBlock drops a sealed cask.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.machine.Spillable;
import com.example.goingnuclear.radiation.RadioSources;
import com.example.goingnuclear.radiation.RadioactiveSource;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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

public class DryCaskBlockEntity extends BlockEntity implements RadioactiveSource, Spillable,
        IHaveGoggleInformation, CooledWasteSink {
    /**
     * Capacity in mB, the unit the tooltip shows.
     */
    public static final int CAPACITY = 8_000;

    // Shielding factors applied to the stored waste's emission, open versus sealed.
    private static final double OPEN_SHIELDING = 0.10;
    private static final double SEALED_SHIELDING = 0.005;

    private boolean sealed;

    /**
     * DryCaskBlock refuses to seal when this is true.
     */
    public boolean isEmpty() {
        return store.tank.isEmpty();
    }

    /**
     * Only the entity flag changes here; DryCaskBlock sets the SEALED block state right after.
     */
    public void seal() {
        sealed = true;
        setChanged();
    }

    public boolean sealed() {
        return sealed;
    }

    /**
     * Takes the whole current amount out of the store, leaving it empty.
     */
    public void clear() {
        store.take(store.tank.getFluidAmount());
        setChanged();
    }

    public int comparator() {
        int have = store.tank.getFluidAmount();
        // Empty gives 0; otherwise 1 to 15. For example, 4000 mB gives round(4000/8000*14)=7, plus
        // 1, which is 8. A full cask gives 15, and even 1 mB gives 1.
        return have <= 0 ? 0 : 1 + Math.round(have / (float) CAPACITY * 14);
    }

    public final SpentFuelStore store = new SpentFuelStore(CAPACITY);

    public DryCaskBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DRY_CASK.get(), pos, state);
    }

    @Override
    public int freeSpace() {
        // A sealed cask accepts no more waste.
        return sealed ? 0 : CAPACITY - store.tank.getFluidAmount();
    }

    @Override
    public void receive(SpentFuelStore.Transfer transfer) {
        // The block update that follows sends getUpdatePacket, so clients see the new amount on
        // the goggles.
        store.give(transfer);
        setChanged();
        if (level != null)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DryCaskBlockEntity be) {
        // The store decays by 20 ticks at each step, which keeps total decay in line with elapsed
        // game time.
        if (level.getGameTime() % 20 == 0) {
            be.store.decay(20);
            be.setChanged();
        }
    }

    @Override
    public int radioactiveVolume() {
        return store.tank.getFluidAmount();
    }

    @Override
    public RadioSources.Emission emission() {
        return store.emission(sealed ? SEALED_SHIELDING : OPEN_SHIELDING);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ").append(Component.translatable("block.goingnuclear.dry_cask")));
        tooltip.add(row("fuelcycle.goingnuclear.waste",
                store.tank.getFluidAmount() + " / " + CAPACITY + " mB", ChatFormatting.YELLOW));
        tooltip.add(Component.literal("     ").append(Component.translatable(sealed
                ? "fuelcycle.goingnuclear.cask_is_sealed"
                : "fuelcycle.goingnuclear.cask_is_open")
                .withStyle(sealed ? ChatFormatting.GREEN : ChatFormatting.GOLD)));
        tooltip.add(row("fuelcycle.goingnuclear.medium",
                String.format("%.2e Bq", store.mediumBq), ChatFormatting.GOLD));
        tooltip.add(row("fuelcycle.goingnuclear.long",
                String.format("%.2e Bq", store.longBq), ChatFormatting.GRAY));
        return true;
    }

    static Component row(String key, String val, ChatFormatting color) {
        return Component.literal("     ")
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": "))
                .append(Component.literal(val).withStyle(color));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        store.save(tag, registries);
        // "Sealed" is the key DryCaskBlock.getStateForPlacement reads from item data.
        tag.putBoolean("Sealed", sealed);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        store.load(tag, registries);
        // If the key is missing, the cask loads as open.
        sealed = tag.getBoolean("Sealed");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The update tag reuses the full save, so clients get both the store and the sealed flag.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
