// Stand-in for Minecraft: a screen over a container menu: background, labels, hovered slot and its tooltip.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/**
 * Unlike Minecraft, this stub draws no items in slots and no carried stack, so renderBg and
 * subclasses paint all of the image.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** The inventory key, E. */
    private static final int KEY_INVENTORY = 69;

    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() { return menu; }

    public int getGuiLeft() { return leftPos; }

    public int getGuiTop() { return topPos; }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.pose().pushPose();
        g.pose().translate(leftPos, topPos, 0);
        hoveredSlot = null;
        for (Slot s : menu.slots) {
            if (s.isActive() && isHovering(s.x, s.y, 16, 16, mouseX, mouseY)) {
                hoveredSlot = s;
                g.fill(s.x, s.y, s.x + 16, s.y + 16, 0x80FFFFFF);
            }
        }
        renderLabels(g, mouseX, mouseY);
        g.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    /** Labels are drawn relative to the image's top-left corner. */
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** The tooltip of the item in the hovered slot. */
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            g.renderComponentTooltip(font, hoveredSlot.getItem().getTooltipLines(
                    net.minecraft.world.item.Item.TooltipContext.of(minecraft.level), minecraft.player, net.minecraft.world.item.TooltipFlag.NORMAL), mouseX, mouseY);
        }
    }

    /** Whether the mouse is over the rectangle given relative to the image, with a pixel of slack around it. */
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        mouseX -= leftPos;
        mouseY -= topPos;
        return mouseX >= x - 1 && mouseX < x + width + 1 && mouseY >= y - 1 && mouseY < y + height + 1;
    }

    @Override
    public void tick() {
        super.tick();
        containerTick();
    }

    protected void containerTick() {}

    /** A click on a widget, else on the active slot under the mouse: picks up or puts down there. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any button gives a plain PICKUP here. Minecraft also handles shift-click moves, drag
        // splitting, double-click collecting and drops for clicks outside, and none of these occur
        // in this stub.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        for (Slot s : menu.slots) {
            if (s.isActive() && isHovering(s.x, s.y, 16, 16, mouseX, mouseY)) {
                minecraft.gameMode.handleInventoryMouseClick(menu.containerId, s.index, button, ClickType.PICKUP, minecraft.player);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // The fixed E key stands for Minecraft's rebindable inventory key. The hotbar-number and
        // drop keys on the hovered slot do nothing in this stub.
        if (super.keyPressed(key, scanCode, modifiers)) return true;
        if (key == KEY_INVENTORY) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
