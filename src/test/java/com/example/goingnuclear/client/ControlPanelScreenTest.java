package com.example.goingnuclear.client;

import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.registry.ModBlocks;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The operator panel beside the test reactor: its readout, buttons and channel slots. */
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
        assertTrue(Rig.frame(0, 0, "panel").texts().contains("Rods 100 %"), () -> Rig.frame(0, 0, null).texts().toString());

        Rig.click(x + 9 + 17, y + 28 + 17); // SCRAM
        Rig.ticks(2);
        assertTrue(rx.snapshot().scram());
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
        assertEquals(1, Rig.HOST.player.getInventory().getItem(0).getCount());
        screen.onClose();
    }
}
