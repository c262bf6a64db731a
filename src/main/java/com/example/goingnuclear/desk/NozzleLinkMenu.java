/*
 * Builds the link menu for a reactor port: two single-item frequency slots above the player
 * inventory and hotbar. Clicks on slots 0 and 1 store a one-count copy of the carried item in the
 * port's handler, or clear the slot when nothing is carried; all other clicks get default
 * handling. The client builds the menu from the block position with a fresh two-slot handler.
 */
package com.example.goingnuclear.desk;

import com.example.goingnuclear.reactor.ReactorPortBlock;
import com.example.goingnuclear.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/** Two-slot link menu for a reactor port. */
public class NozzleLinkMenu extends AbstractContainerMenu {
    /**
     * Screen size and slot coordinates in GUI pixels; both frequency slots sit on row FREQ_Y.
     */
    public static final int W = 176, H = 166, FREQ_X1 = 62, FREQ_X2 = 98, FREQ_Y = 34, INV_Y = 84, HOTBAR_Y = 142;
    public final BlockPos pos;
    private final ItemStackHandler link;

    public NozzleLinkMenu(int id, Inventory inv, BlockPos pos, ItemStackHandler link) {
        super(ModMenus.NOZZLE_LINK.get(), id);
        this.pos = pos;
        this.link = link;
        addSlot(new Ghost(link, 0, FREQ_X1, FREQ_Y));
        addSlot(new Ghost(link, 1, FREQ_X2, FREQ_Y));
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, INV_Y + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, HOTBAR_Y));
    }

    public static NozzleLinkMenu fromNetwork(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        return new NozzleLinkMenu(id, inv, buf.readBlockPos(), new ItemStackHandler(2));
    }

    @Override
    public void clicked(int slot, int button, ClickType type, Player plr) {
        // Only PICKUP, QUICK_MOVE and SWAP change a frequency slot; other click types on these two
        // slots do nothing.
        if (slot == 0 || slot == 1) {
            if (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE || type == ClickType.SWAP) {
                ItemStack carried = getCarried();
                link.setStackInSlot(slot, carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1));
                broadcastChanges();
            }
        } else super.clicked(slot, button, type, plr);
    }

    /**
     * Always returns empty, so shift-click transfer does nothing.
     */
    @Override public ItemStack quickMoveStack(Player player, int idx) { return ItemStack.EMPTY; }

    @Override public boolean stillValid(Player plr) {
        // The menu stays open only while the block is a port and the player is within 8 blocks (64
        // squared) of its centre.
        return plr.level().getBlockState(pos).getBlock() instanceof ReactorPortBlock
                && plr.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }

    /**
     * Players can neither place nor take items here; contents change only through clicked.
     */
    private static class Ghost extends SlotItemHandler {
        Ghost(ItemStackHandler h, int i, int x, int y) { super(h, i, x, y); }
        @Override public boolean mayPlace(ItemStack s) { return false; }
        @Override public boolean mayPickup(Player p) { return false; }
    }
}
