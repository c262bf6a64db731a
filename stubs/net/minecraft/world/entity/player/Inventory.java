// Stand-in for Minecraft: a player's 36 slots, armour and offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    private NonNullList<ItemStack> listFor(int slot) {
        for (NonNullList<ItemStack> l : compartments) {
            if (slot < l.size()) return l;
            slot -= l.size();
        }
        return null;
    }

    private int indexIn(int slot) {
        for (NonNullList<ItemStack> l : compartments) {
            if (slot < l.size()) return slot;
            slot -= l.size();
        }
        return -1;
    }

    @Override
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> l : compartments) for (ItemStack s : l) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        NonNullList<ItemStack> l = listFor(slot);
        return l == null ? ItemStack.EMPTY : l.get(indexIn(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        NonNullList<ItemStack> l = listFor(slot);
        if (l != null) l.set(indexIn(slot), stack);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || count <= 0) return ItemStack.EMPTY;
        return s.split(count);
    }

    /** Merges into matching stacks, then fills free slots; what does not fit stays in the stack. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                if (move > 0) {
                    s.grow(move);
                    stack.shrink(move);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++)
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
            }
        // Unlike Minecraft, this returns true only when the whole stack fits (Minecraft returns
        // true when any part was taken), creative players do not swallow leftovers, and the
        // offhand is never merged into.
        return stack.isEmpty();
    }

    /** Every stack's inventoryTick, as the game runs it each tick for each slot. */
    void tick() {
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty()) s.inventoryTick(player.level(), player, i, selected == i);
        }
        for (int i = 0; i < offhand.size(); i++) {
            ItemStack s = offhand.get(i);
            if (!s.isEmpty()) s.inventoryTick(player.level(), player, i, false);
        }
        for (int i = 0; i < armor.size(); i++) {
            ItemStack s = armor.get(i);
            if (!s.isEmpty()) s.inventoryTick(player.level(), player, i, false);
        }
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return s;
    }

    /**
     * Empty here, whereas Minecraft's Inventory counts every change in timesChanged.
     */
    @Override
    public void setChanged() {
    }

    /**
     * Minecraft also rejects a removed player or one more than 8 blocks away; this only compares
     * the player.
     */
    @Override
    public boolean stillValid(Player p) { return p == player; }

    @Override
    public void clearContent() { for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY); }
}
