/*
 * Server-side state for a control panel. Each tick it finds the nearest reactor controller within
 * 32 blocks, passes that reactor, the redstone input and a tick counter to LinkChannels, and
 * copies the reactor status into six ints that the menu reads through containerData. handleAction
 * maps action codes to controller calls and is used by the block on a redstone signal. A ten-slot
 * frequency inventory, one item per slot, is persisted, and any change to it relinks the channel
 * that owns the slot. Link registrations are dropped when the panel is removed or its chunk
 * unloads.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.desk.ControlPanelMenu;
import com.example.goingnuclear.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Server-side panel: finds the nearest reactor, applies remote actions and supplies the GUI data. */
public class ControlPanelBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Each channel owns two consecutive frequency slots: slots 0 and 1 belong to channel 0, and
     * slots 8 and 9 belong to channel 4.
     */
    public static final int CHANNELS = 5;

    /**
     * handleAction recognises only codes 10 to 13; any other value is ignored.
     */
    public static final int ACTION_SCRAM = 10;
    public static final int ACTION_RODS_IN = 11;
    public static final int ACTION_RODS_OUT = 12;
    public static final int ACTION_RESET = 13;

    /**
     * Each rods-in or rods-out action changes insertion by this amount, positive for in and
     * negative for out.
     */
    private static final int STEP = 10;
    private static final double RANGE = 32.0D;

    public final ItemStackHandler frequency = new ItemStackHandler(CHANNELS * 2) {
        @Override
        public int getSlotLimit(int slot) {
            // Each frequency slot holds one item.
            return 1;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Marks the entity dirty so the new frequency is saved, then relinks the owning
            // channel; for example, slot 7 maps to channel 3.
            setChanged();
            relink(slot / 2);
        }
    };

    /**
     * Declared after frequency, so the handler already exists when LinkChannels receives it during
     * field initialisation.
     */
    private final LinkChannels links = new LinkChannels(this, this.frequency);
    /**
     * Counts server ticks and is passed to LinkChannels; it is not saved, so it restarts at 0
     * after a load.
     */
    private int timer;
    private boolean redstone;

    /**
     * Layout: 0 assembled, 1 scram, 2 alarm, 3 insertion, 4 flux times 1000, 5 temperature; the
     * first three are 0 or 1.
     */
    private final int[] data = new int[6];

    public final ContainerData containerData = new ContainerData() {
        @Override
        public int get(int i) {
            return data[i];
        }

        @Override
        public void set(int i, int v) {
            data[i] = v;
        }

        @Override
        public int getCount() {
            return data.length;
        }
    };

    public ControlPanelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONTROL_PANEL.get(), pos, state);
    }

    @Nullable
    public ReactorControllerBlockEntity reactor() {
        // Returns null when the entity has no level yet, and also when Radiation.nearest finds
        // nothing within RANGE.
        return level == null ? null : Radiation.nearest(level, worldPosition, RANGE);
    }

    private void relink(int channel) {
        links.relink(channel);
    }

    @Override
    public void setRemoved() {
        // Drops link registrations so LinkChannels holds none for a panel that has been removed.
        links.unregisterAll();
        super.setRemoved();
    }

    @Override
    public void onChunkUnloaded() {
        // The same cleanup runs on chunk unload, since the entity stops ticking then.
        links.unregisterAll();
        super.onChunkUnloaded();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ControlPanelBlockEntity be) {
        // A ticker is installed only for a level that is not client side, so the level here is a
        // ServerLevel.
        be.tick((ServerLevel) level);
    }

    private void tick(ServerLevel level) {
        timer++;

        ReactorControllerBlockEntity r = reactor();
        // The redstone input is read before links.tick, so the links see this tick's signal.
        redstone = level.hasNeighborSignal(worldPosition);
        links.tick(level, r, redstone, timer);

        // With no reactor in range, the snapshot fields come from ReactorSnapshot.NONE and the
        // alarm and assembled flags stay 0.
        ReactorSnapshot s = r == null ? ReactorSnapshot.NONE : r.snapshot();
        boolean alarm = r != null && r.alarm();
        data[0] = r != null && r.isAssembled() ? 1 : 0;
        data[1] = s.scram() ? 1 : 0;
        data[2] = alarm ? 1 : 0;
        data[3] = s.insertion();
        // Flux is capped at 9.999 before scaling, so the value fits in four digits: 2.3456 becomes
        // 2346, and 15.0 becomes 9999.
        data[4] = Math.round(Math.min(9.999F, s.flux()) * 1000.0F);
        // Rounded to the nearest whole degree; 287.6 becomes 288.
        data[5] = Math.round(s.temperature());
    }

    /** Applies a panel action to the nearest reactor. */
    public void handleAction(int action) {
        ReactorControllerBlockEntity r = reactor();
        // Without a reactor in range the action is dropped.
        if (r == null) {
            return;
        }
        switch (action) {
            case ACTION_SCRAM -> r.remoteScram();
            case ACTION_RODS_IN -> r.changeInsertion(STEP);
            case ACTION_RODS_OUT -> r.changeInsertion(-STEP);
            case ACTION_RESET -> r.powerOn();
            default -> {
            }
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.goingnuclear.control_panel");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // The menu gets the live frequency handler and containerData, so slot edits and status
        // values go through this entity.
        return new ControlPanelMenu(id, inventory, worldPosition, frequency, containerData);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // Only the frequency slots are saved; the timer, the redstone flag and the status data are
        // rebuilt by the tick.
        tag.put("Frequency", frequency.serializeNBT(provider));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // With no saved tag, the slots stay empty.
        if (tag.contains("Frequency")) {
            frequency.deserializeNBT(provider, tag.getCompound("Frequency"));
        }
    }
}
