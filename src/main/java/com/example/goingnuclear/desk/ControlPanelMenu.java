/*
 * Builds a control panel menu: one pair of single-item frequency slots per channel, then the
 * player inventory and hotbar, plus six synced integers read through status getters. Clicking a
 * channel slot stores a one-count copy of the carried item without consuming it, or clears the
 * slot when nothing is carried. On the client, the menu is built from the block position with a
 * fresh 10-slot handler and 6-value data, which container sync then fills.
 */
package com.example.goingnuclear.desk;

import com.example.goingnuclear.reactor.ControlPanelBlock;
import com.example.goingnuclear.reactor.ControlPanelBlockEntity;
import com.example.goingnuclear.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/** Control panel menu: five frequency channel slot pairs, the player inventory, and synced status data. */
public class ControlPanelMenu extends AbstractContainerMenu {
    /**
     * Screen size and slot coordinates in GUI pixels; each channel row sits CHANNEL_DY below the
     * last.
     */
    public static final int W = 176, H = 252;
    public static final int CHANNEL_Y = 76, CHANNEL_DY = 18;
    public static final int FREQ_X1 = 124, FREQ_X2 = 144;
    public static final int INV_Y = 172, HOTBAR_Y = 230;

    public final BlockPos pos;
    private final ItemStackHandler frequency;
    private final ContainerData data;

    public ControlPanelMenu(int id, Inventory inv, BlockPos pos, ItemStackHandler frequency, ContainerData data) {
        super(ModMenus.CONTROL_PANEL.get(), id);
        this.pos = pos;
        this.frequency = frequency;
        this.data = data;
        for (int c = 0; c < ControlPanelBlockEntity.CHANNELS; c++) {
            int y = CHANNEL_Y + c * CHANNEL_DY;
            // Channel c uses handler slots 2c and 2c+1, and these slots are added first, so menu
            // slot ids here equal handler indexes.
            addSlot(new GhostSlot(frequency, c * 2, FREQ_X1, y));
            addSlot(new GhostSlot(frequency, c * 2 + 1, FREQ_X2, y));
        }
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col, 8 + col * 18, HOTBAR_Y));
        // Registers the status values for container sync to the client.
        addDataSlots(data);
    }

    public static ControlPanelMenu fromNetwork(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        return new ControlPanelMenu(id, inv, buf.readBlockPos(),
                new ItemStackHandler(10), new SimpleContainerData(6));
    }

    // Status as container-synced ints; power is scaled by 1000.
    public boolean linked() { return data.get(0) != 0; }
    public boolean scrammed() { return data.get(1) != 0; }
    public boolean alarm() { return data.get(2) != 0; }
    public int rods() { return data.get(3); }
    /**
     * A synced value of 1500 reads as power 1.5.
     */
    public float power() { return data.get(4) / 1000f; }
    public int temperature() { return data.get(5); }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player plr) {
        // Negative ids (clicks outside any slot) and inventory slots get default handling.
        if (slotId < 0 || slotId >= 10) { super.clicked(slotId, button, type, plr); return; }
        if (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE || type == ClickType.SWAP) {
            ItemStack carried = getCarried();
            // The carried stack stays in hand; only a one-count copy is stored, and an empty hand
            // clears the slot.
            frequency.setStackInSlot(slotId, carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1));
            broadcastChanges();
        }
    }

    /**
     * Always returns empty, so shift-click transfer does nothing.
     */
    @Override public ItemStack quickMoveStack(Player player, int idx) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes when the block is no longer a panel or the player is more than 8 blocks
        // (64 squared) from the block's centre.
        return player.level().getBlockState(pos).getBlock() instanceof ControlPanelBlock
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }

    private static class GhostSlot extends SlotItemHandler {
        GhostSlot(ItemStackHandler h, int i, int x, int y) { super(h, i, x, y); }
        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override public boolean mayPickup(Player player) { return false; }
    }
}
