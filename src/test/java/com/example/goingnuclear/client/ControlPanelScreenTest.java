package com.example.goingnuclear.client;

import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The operator panel beside the test reactor: its readout, buttons, channel slots and item tooltips. */
class ControlPanelScreenTest extends Rig.Kept {
    @Test
    void panelButtonsDriveTheNearestReactor() {
        BlockPos c = Rig.reactor(), o = c.offset(-2, -2, 0);
        var rx = (ReactorControllerBlockEntity) Rig.HOST.overworld.getBlockEntity(c);
        Rig.HOST.player.setPos(o.getX() + 2.5, o.getY(), o.getZ() - 5.5);
        BlockPos panel = o.offset(2, 0, -4);
        Rig.HOST.place(panel, ModBlocks.CONTROL_PANEL.get());
        Rig.use(panel, ItemStack.EMPTY, false);
        var screen = assertInstanceOf(ControlPanelScreen.class, Minecraft.getInstance().screen);
        int x = screen.getGuiLeft(), y = screen.getGuiTop();
        Rig.ticks(2);
        // The test reactor starts with its rods fully in. The supplier renders the texts only on
        // failure.
        assertTrue(Rig.frame(0, 0, "panel").texts().contains("Rods 100 %"), () -> Rig.frame(0, 0, null).texts().toString());

        Rig.click(x + 9 + 17, y + 28 + 17); // SCRAM
        Rig.ticks(2);
        assertTrue(rx.snapshot().scram());
        // Reset and one step out are both clicked before the single 120-tick wait.
        Rig.click(x + 50 + 11, y + 54 + 7); // R: reset
        Rig.click(x + 50 + 11, y + 38 + 7); // ▲ rods out by 10 %
        Rig.ticks(120);
        assertFalse(rx.snapshot().scram());
        assertEquals(90, rx.snapshot().insertion());
        Rig.click(x + 50 + 11, y + 22 + 7); // ▼ back in
        Rig.ticks(120);
        assertEquals(100, rx.snapshot().insertion());

        // A channel slot takes a copy of the carried item (hotbar slot 0 is menu slot 37).
        Rig.setPair(0, 37, new ItemStack(Items.LEATHER));
        assertEquals(Items.LEATHER, Rig.HOST.player.containerMenu.getSlot(1).getItem().getItem());
        // The carried stack keeps its single item, since the slot takes a copy.
        assertEquals(1, Rig.HOST.player.getInventory().getItem(0).getCount());
        // Hovering an item shows its tooltip: the name, then the mod's lines (a radioactive item's activity).
        Rig.HOST.player.getInventory().setItem(0, new ItemStack(ModItems.YELLOWCAKE.get()));
        Rig.ticks(1);
        var slot = screen.getMenu().getSlot(37);
        // Slots are 16 px, so +8 points at the slot's middle.
        List<String> tip = Rig.frame(x + slot.x + 8, y + slot.y + 8, "panel_tooltip").texts();
        int name = tip.indexOf("Yellowcake");
        // The activity line is two lines below the name.
        assertTrue(name >= 0 && tip.get(name + 2).startsWith("Activity: "), tip::toString);
        screen.onClose();
    }
}
