package com.example.goingnuclear.desk;

import com.example.goingnuclear.reactor.ReactorSnapshot;
import com.example.goingnuclear.registry.ModMenus;

import java.util.List;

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

/** Control desk menu: frequency slots, link-page slots and the player inventory; readouts arrive via the desk's packet. */
public class ControlDeskMenu extends AbstractContainerMenu {
    public final BlockPos pos;
    public final boolean physics;

    /** Slot geometry comes from {@link DeskLayout}. */
    public static final int LINK_ROWS = 5;
    /**
     * Twelve slots, matching the desk's handler size.
     */
    public static final int FREQ_SLOTS = 2 + LINK_ROWS * 2;

    /** Whether the link page is shown; link slots are active only then. */
    public boolean linkPage;

    private final ItemStackHandler frequency;

    /** Synced to the open screen via the desk's packet. */
    public ReactorSnapshot snapshot = ReactorSnapshot.NONE;
    public float[] histTemp = new float[DeskLayout.HISTORY];
    public float[] histPower = new float[DeskLayout.HISTORY];
    public float[] histPressure = new float[DeskLayout.HISTORY];
    public List<DeskEvent> events = List.of();

    public ControlDeskMenu(int id, Inventory inv, BlockPos pos, ItemStackHandler frequency) {
        this(id, inv, pos, frequency, false);
    }

    public ControlDeskMenu(int id, Inventory inv, BlockPos pos, ItemStackHandler frequency, boolean physics) {
        super(ModMenus.CONTROL_DESK.get(), id);
        this.pos = pos;
        this.physics = physics;
        this.frequency = frequency;
        // A physics menu has no slots at all, and clicked() ignores every click on it.
        if (physics) return; // physics desks have no slots
        // Slot order: 0-1 = frequency, 2+ = link pairs.
        addSlot(new GhostSlot(frequency, 0, DeskLayout.FREQ_X1 + 1, DeskLayout.FREQ_Y + 1));
        addSlot(new GhostSlot(frequency, 1, DeskLayout.FREQ_X2 + 1, DeskLayout.FREQ_Y + 1));
        for (int r = 0; r < LINK_ROWS; r++) {
            // FREQ_SLOTS + (r - LINK_ROWS) * 2 equals 2 + r * 2, so row 0 uses slots 2 and 3 and
            // row 4 uses slots 10 and 11.
            addSlot(new LinkSlot(frequency, FREQ_SLOTS + (r - LINK_ROWS) * 2, DeskLayout.LINK_X1 + 1, DeskLayout.LINK_Y + r * DeskLayout.LINK_DY + 1));
            addSlot(new LinkSlot(frequency, FREQ_SLOTS + (r - LINK_ROWS) * 2 + 1, DeskLayout.LINK_X2 + 1, DeskLayout.LINK_Y + r * DeskLayout.LINK_DY + 1));
        }
        // Player inventory indices 9 to 35 form the main grid and 0 to 8 the hotbar. The +1 puts
        // the item inside each drawn frame.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col + row * 9 + 9, DeskLayout.INV_X + col * 18 + 1, DeskLayout.INV_Y + row * 18 + 1));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col, DeskLayout.INV_X + col * 18 + 1, DeskLayout.HOTBAR_Y + 1));
    }

    public static ControlDeskMenu fromNetwork(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The client gets a blank 12-slot handler, and slot sync fills it. The read order here
        // must match the writer: position, then the physics flag.
        return new ControlDeskMenu(id, inv, buf.readBlockPos(), new ItemStackHandler(FREQ_SLOTS), buf.readBoolean());
    }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player plr) {
        if (physics) return; // physics desk has no slots to interact with
        // The ghost slots were added first, so menu ids 0 to 11 match handler indices 0 to 11. All
        // other ids use normal handling.
        if (slotId < 0 || slotId >= FREQ_SLOTS) { super.clicked(slotId, button, type, plr); return; }
        if (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE || type == ClickType.SWAP) {
            ItemStack carried = getCarried();
            // Stores a one-item copy and leaves the carried stack untouched. An empty hand clears
            // the slot. Other click types do nothing.
            frequency.setStackInSlot(slotId, carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1));
            broadcastChanges();
        }
    }

    /**
     * Shift-click moves nothing, in either direction.
     */
    @Override public ItemStack quickMoveStack(Player player, int idx) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player plr) {
        return plr.level().getBlockState(pos).getBlock() instanceof ControlDeskBlock
                && plr.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }

    /** Display-only slot: the menu sets its contents on click; players cannot place or take items. */
    private static class GhostSlot extends SlotItemHandler {
        GhostSlot(ItemStackHandler h, int i, int x, int y) { super(h, i, x, y); }
        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override public boolean mayPickup(Player player) { return false; }
    }

    /** Ghost slot that is active only on the link page. */
    private class LinkSlot extends GhostSlot {
        LinkSlot(ItemStackHandler h, int i, int x, int y) { super(h, i, x, y); }
        @Override public boolean isActive() { return linkPage; }
    }
}
