/*
 * Drives the control desk screen as a player would beside the test reactor. The first test gives a
 * hot-leg nozzle and a new desk the same frequency pair. It then checks that the desk's buttons,
 * rod slider and tabs act on or show that reactor. The second test checks that clicking a
 * frequency slot with an empty hand clears only that slot, and that walking away closes the desk
 * on both client and server.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.reactor.ReactorSnapshot;
import com.example.goingnuclear.registry.ModBlocks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The control desk's screen, as a player opens and uses it beside the test reactor. */
class ControlDeskScreenTest extends Rig.Kept {
    @Test
    void deskLinkedThroughAPortRunsTheReactor() {
        // o is two blocks below and beside the controller; the player, nozzle and desk positions
        // are all taken from it.
        BlockPos c = Rig.reactor(), o = c.offset(-2, -2, 0);
        var rx = (ReactorControllerBlockEntity) Rig.HOST.overworld.getBlockEntity(c);
        Rig.HOST.player.setPos(o.getX() - 1.5, o.getY(), o.getZ() - 3.5);
        // The hot leg's link pair, set on its link screen.
        Rig.use(o.offset(0, 2, 2), ItemStack.EMPTY, true);
        assertInstanceOf(NozzleLinkScreen.class, Minecraft.getInstance().screen);
        Rig.setPair(0, 29, new ItemStack(Items.LEATHER));
        Rig.frame(0, 0, "nozzle_link");
        Rig.click(0, 0);
        // 256 is the GLFW Escape key; closing the link screen must also drop the server-side menu.
        Minecraft.getInstance().screen.keyPressed(256, 0, 0);
        assertNull(Minecraft.getInstance().screen);
        assertNull(Rig.HOST.player.containerMenu);

        BlockPos desk = o.offset(0, 0, -3);
        Rig.HOST.place(desk, ModBlocks.CONTROL_DESK.get());
        Rig.use(desk, ItemStack.EMPTY, false);
        var screen = assertInstanceOf(ControlDeskScreen.class, Minecraft.getInstance().screen);
        int x = screen.getGuiLeft(), y = screen.getGuiTop();
        // The ticks let the menu's snapshot sync before linked() is read; an unlinked desk's SCRAM
        // must leave the reactor untouched.
        Rig.ticks(6);
        assertFalse(screen.getMenu().snapshot.linked());
        Rig.frame(0, 0, "desk_none");
        Rig.click(x + 270, y + 94); // SCRAM while no reactor is linked: nothing happens
        Rig.ticks(1);
        assertFalse(rx.snapshot().scram());

        // The desk's two frequency slots take the same pair (menu slots 0-1; hotbar slot 0 is menu slot 39).
        Rig.setPair(0, 39, new ItemStack(Items.LEATHER));
        Rig.ticks(6);
        // The desk counts as linked only once the pair matches the nozzle's, and the snapshot then
        // also reports the assembled reactor.
        assertTrue(screen.getMenu().snapshot.linked() && screen.getMenu().snapshot.assembled());

        Rig.click(x + 270, y + 94); // SCRAM
        Rig.ticks(6);
        assertTrue(rx.snapshot().scram());
        Rig.click(x + 260, y + 72); // START clears it
        Rig.ticks(6);
        assertFalse(rx.snapshot().scram());
        Rig.click(x + 260, y + 114); // PUMP
        Rig.click(x + 310, y + 114); // VALVE
        Rig.ticks(6);
        ReactorSnapshot s = rx.snapshot();
        assertFalse(s.pump());
        assertTrue(s.manualValve());
        // The rod slider: drag from the knob to 40 % and let go; the rods follow the setpoint.
        screen.mouseClicked(x + 253 + 4 + 86, y + 142, 0);
        screen.mouseDragged(x + 253 + 4 + 86 * 0.4, y + 142, 0, -50, 0);
        screen.mouseReleased(x + 253 + 4 + 86 * 0.4, y + 142, 0);
        // 200 ticks give the rods time to travel to the new setpoint before insertion is read.
        Rig.ticks(200);
        assertEquals(40, rx.snapshot().insertion());
        Rig.click(x + 310, y + 72); // STOP drives them all in
        Rig.ticks(200);
        assertEquals(100, rx.snapshot().insertion());

        // Every tab shows its own page.
        List<AbstractWidget> tabs = screen.renderables.stream().filter(r -> r.getClass().getSimpleName().equals("TabButton"))
                .map(r -> (AbstractWidget) r).toList();
        assertEquals(6, tabs.size());
        java.util.Set<Integer> looks = new java.util.HashSet<>();
        for (int i = 0; i < tabs.size(); i++) {
            Rig.click(tabs.get(i).getX() + 3, tabs.get(i).getY() + 3);
            looks.add(java.util.Arrays.hashCode(Rig.frame(0, 0, "desk_tab" + i).image().getRGB(0, 0, 480, 270, null, 0, 480)));
        }
        assertEquals(6, looks.size());
        screen.onClose();
        assertNull(Rig.HOST.player.containerMenu);
    }

    @Test
    void emptyHandClearsAFrequencySlotAndWalkingAwayClosesTheDesk() {
        BlockPos desk = Rig.ground(7050, 7000);
        Rig.HOST.player.setPos(desk.getX() + 0.5, desk.getY(), desk.getZ() - 2.5);
        Rig.HOST.place(desk, ModBlocks.CONTROL_DESK.get());
        Rig.use(desk, ItemStack.EMPTY, false);
        assertInstanceOf(ControlDeskScreen.class, Minecraft.getInstance().screen);
        Rig.setPair(0, 39, new ItemStack(Items.LEATHER));
        var server = Rig.HOST.player.containerMenu;
        assertEquals(Items.LEATHER, server.getSlot(0).getItem().getItem());
        Rig.HOST.player.getInventory().setItem(0, ItemStack.EMPTY);
        // After hotbar slot 0 is emptied, clicking desk slot 0 clears it, while slot 1 keeps its
        // copy of the pair.
        Rig.clickSlot(0);
        assertTrue(server.getSlot(0).getItem().isEmpty());
        assertEquals(Items.LEATHER, server.getSlot(1).getItem().getItem());

        // Moving the player 10 blocks further away closes the desk within one tick, on the server
        // and on the client.
        Rig.HOST.player.setPos(desk.getX() + 0.5, desk.getY(), desk.getZ() - 12.5);
        Rig.ticks(1);
        assertNull(Minecraft.getInstance().screen);
        assertNull(Rig.HOST.player.containerMenu);
        assertNull(Minecraft.getInstance().player.containerMenu);
    }
}
