// Stand-in for Minecraft: the server side of an open menu: its slots, synced data and the carried stack.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) { dataSlots.add(data); }

    /** The synced int at this index, over all added data in order. */
    public int getData(int index) {
        for (ContainerData d : dataSlots) {
            if (index < d.getCount()) return d.get(index);
            index -= d.getCount();
        }
        throw new IndexOutOfBoundsException();
    }

    public void setData(int index, int value) {
        for (ContainerData d : dataSlots) {
            if (index < d.getCount()) {
                d.set(index, value);
                return;
            }
            index -= d.getCount();
        }
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    /** The client's copy of this server menu, when a client opened it. */
    public AbstractContainerMenu remote;

    /** Sends changed slots, the carried stack and data to the client's copy of the menu. */
    public void broadcastChanges() {
        // Only a menu linked through remote gets changes, and they are copied into it directly;
        // the game sends them through the menu's synchronizer.
        if (remote == null) return;
        for (int i = 0; i < Math.min(slots.size(), remote.slots.size()); i++) {
            ItemStack mine = slots.get(i).getItem();
            if (!ItemStack.matches(mine, remote.slots.get(i).getItem())) remote.slots.get(i).set(mine.copy());
        }
        remote.carried = carried.copy();
        for (int d = 0; d < dataSlots.size() && d < remote.dataSlots.size(); d++)
            for (int i = 0; i < dataSlots.get(d).getCount(); i++) remote.dataSlots.get(d).set(i, dataSlots.get(d).get(i));
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void removed(Player player) {
        // Carried items go to Inventory.add and are then cleared, with nothing dropped; the game
        // drops whatever does not fit back into the inventory.
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** A click as the game handles the common kinds: pick up or put down (PICKUP) and shift-click (QUICK_MOVE). */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Clicks outside the slots are ignored rather than throwing the carried stack, and other
        // click types do nothing, unlike the game.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            // Runs once; the game repeats quickMoveStack while it returns the same item that the
            // slot still holds.
            if (slot.mayPickup(player)) quickMoveStack(player, slotId);
        } else if (type == ClickType.PICKUP) {
            ItemStack in = slot.getItem();
            if (carried.isEmpty()) {
                if (!in.isEmpty() && slot.mayPickup(player)) {
                    int n = button == 0 ? in.getCount() : (in.getCount() + 1) / 2;
                    carried = slot.remove(n);
                    slot.onTake(player, carried);
                }
            } else if (slot.mayPlace(carried)) {
                if (in.isEmpty()) {
                    int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                    slot.set(carried.split(n));
                } else if (ItemStack.isSameItemSameComponents(in, carried)) {
                    int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(in) - in.getCount());
                    if (n > 0) {
                        in.grow(n);
                        carried.shrink(n);
                        slot.setChanged();
                    }
                } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack was = in;
                    slot.set(carried);
                    carried = was;
                }
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /** Moves the stack into slots start..end-1 (merging first, then into empty ones); true if any moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++)
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot s = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack in = s.getItem();
                if (pass == 0 && !in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack)) {
                    int n = Math.min(stack.getCount(), s.getMaxStackSize(in) - in.getCount());
                    if (n > 0) {
                        in.grow(n);
                        stack.shrink(n);
                        s.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && in.isEmpty() && s.mayPlace(stack)) {
                    s.set(stack.split(Math.min(stack.getCount(), s.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        return moved;
    }
}
