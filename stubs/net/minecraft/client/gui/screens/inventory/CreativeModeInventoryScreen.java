// Stand-in for Minecraft: the creative inventory; holds what the mod's mixins target (selectedTab, ItemPickerMenu).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    /** The 5 rows of 9 stacks shown in the item grid. */
    static final NonNullList<ItemStack> CONTAINER = NonNullList.withSize(45, ItemStack.EMPTY);
    private static CreativeModeTab selectedTab;

    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        this.imageWidth = 195;
        this.imageHeight = 136;
    }

    private float scrollOffs;

    @Override
    protected void init() {
        super.init();
        selectTab(selectedTab != null ? selectedTab : net.minecraft.core.registries.BuiltInRegistries.CREATIVE_MODE_TAB.iterator().next());
    }

    /** A click on a tab's icon: shows that tab's items from the top. */
    public void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        if (tab.getDisplayItems().isEmpty()) tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, minecraft.level.registryAccess()));
        menu.items.clear();
        menu.items.addAll(tab.getDisplayItems());
        scrollOffs = 0;
        menu.scrollTo(0);
    }

    /** The wheel moves the grid one row a notch. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int rows = menu.calculateRowCount();
        if (rows <= 0) return false;
        scrollOffs = Math.max(0f, Math.min(1f, (float) (scrollOffs - scrollY / rows)));
        menu.scrollTo(scrollOffs);
        return true;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        /** Every stack of the selected tab, in order. */
        public final NonNullList<ItemStack> items = NonNullList.create();

        public ItemPickerMenu(Player player) {
            // No slots are added here, so clicks find none; Minecraft's picker menu has the 45
            // grid slots and 9 hotbar slots.
            super(null, 0);
        }

        protected int calculateRowCount() {
            return (items.size() + 8) / 9 - 5;
        }

        protected int getRowIndexForScroll(float scroll) {
            return Math.max((int) (scroll * calculateRowCount() + 0.5), 0);
        }

        /** Fills the grid from the row that the scroll position (0 top, 1 bottom) picks. */
        public void scrollTo(float scroll) {
            int row = getRowIndexForScroll(scroll);
            for (int i = 0; i < CONTAINER.size(); i++) {
                int k = row * 9 + i;
                CONTAINER.set(i, k < items.size() ? items.get(k) : ItemStack.EMPTY);
            }
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    }
}
