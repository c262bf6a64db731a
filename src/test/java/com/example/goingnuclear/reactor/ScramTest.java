package com.example.goingnuclear.reactor;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.client.ControlPanelScreen;
import com.example.goingnuclear.desk.ControlDeskMenu;
import com.example.goingnuclear.desk.NozzleLinkMenu;
import com.example.goingnuclear.net.DeskActionPayload;
import com.example.goingnuclear.registry.ModItems;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.example.goingnuclear.reactor.Plant.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 5: SCRAM by redstone into the controller, from a control panel, from a desk and by ARGUS: rods go in and power falls. */
class ScramTest {
    /**
     * Runs even when an assertion fails, so a failed test never leaves REALISTIC mode, the old
     * model or an open menu for the next test.
     */
    @AfterEach
    void defaults() {
        Config.PHYSICS_MODE.set(Config.PHYSICS_MODE.getDefault());
        Config.USE_NEW_MODEL.set(Config.USE_NEW_MODEL.getDefault());
        HOST.player.closeContainer();
        home();
    }

    @Test
    void everyPathScramsTheReactor() {
        // The old model goes critical within a second at 26 % rods in this core.
        Config.PHYSICS_MODE.set(Config.PhysicsMode.REALISTIC);
        // Pinned to the old model, which critical() relies on to reach power within its loop at 26
        // % rods.
        Config.USE_NEW_MODEL.set(false);
        BlockPos o = site();
        ReactorControllerBlockEntity c = fuelled(o);
        stand(o);
        // ARGUS is off so it cannot scram on its own before each manual path is tried; it is
        // turned back on for the last path.
        HOST.command("/argus off");

        // Redstone into the controller.
        critical(c);
        float before = c.snapshot().power();
        put(c.getBlockPos().north(), Items.REDSTONE_BLOCK);
        assertScrammed(c, before, "redstone");
        // Moving the rods while the redstone block is still powering the controller must not clear
        // the SCRAM.
        c.setInsertion(26);
        assertTrue(c.isScrammed(), "redstone holds the SCRAM");
        // Must go before the panel path, whose reset is expected to clear the SCRAM that this
        // redstone would otherwise hold.
        HOST.overworld.removeBlock(c.getBlockPos().north(), false);

        // The control panel's SCRAM button on its screen; its reset button clears it.
        BlockPos panelPos = o.offset(1, 0, -4);
        put(panelPos, ModItems.CONTROL_PANEL.get());
        HOST.useOn(panelPos, Direction.UP);
        ControlPanelScreen panel = assertInstanceOf(ControlPanelScreen.class, Minecraft.getInstance().screen);
        critical(c);
        before = c.snapshot().power();
        // Offsets are from the screen's top-left corner (see click), not window coordinates.
        click(panel, 9 + 17, 28 + 17);
        assertScrammed(c, before, "panel");
        click(panel, 50 + 11, 54 + 7);
        // The reset is only checked after one tick has passed.
        ticks(1);
        assertFalse(c.isScrammed(), "panel reset");
        HOST.player.closeContainer();

        // A control desk linked through the hot leg's frequency pair.
        BlockPos hotLeg = o.offset(0, 1, 1), deskPos = o.offset(3, 0, -4);
        // Sneaking is what makes this use open the NozzleLinkMenu checked below; it is released at
        // once so later uses are plain.
        HOST.player.setShiftKeyDown(true);
        HOST.useOn(hotLeg, Direction.WEST);
        HOST.player.setShiftKeyDown(false);
        NozzleLinkMenu link = assertInstanceOf(NozzleLinkMenu.class, HOST.player.containerMenu);
        // The desk must get the same two items in the same slots (79, 80) to share this frequency
        // pair.
        ghost(link, 0, Items.LEATHER);
        ghost(link, 1, Items.GLASS_BOTTLE);
        HOST.player.closeContainer();
        put(deskPos, ModItems.CONTROL_DESK.get());
        HOST.useOn(deskPos, Direction.UP);
        ControlDeskMenu desk = assertInstanceOf(ControlDeskMenu.class, HOST.player.containerMenu);
        ghost(desk, 0, Items.LEATHER);
        ghost(desk, 1, Items.GLASS_BOTTLE);
        critical(c);
        before = c.snapshot().power();
        // Goes through the network payload as the desk screen would, not through a direct call on
        // c.
        PacketDistributor.sendToServer(new DeskActionPayload(deskPos, 2, 0));
        assertScrammed(c, before, "desk");
        HOST.player.closeContainer();

        // ARGUS, back on, scrams the short period by itself.
        HOST.command("/argus on");
        c.powerOn();
        // Fewer rods in than the 26 that critical() uses, so power rises on a shorter period for
        // ARGUS to catch.
        c.getBehaviour(ScrollValueBehaviour.TYPE).setValue(20);
        // At most 400 ticks, or 20 s at 20 ticks a second, and stops as soon as the SCRAM latches.
        for (int i = 0; i < 400 && !c.isScrammed(); i++) ticks(1);
        assertTrue(c.isScrammed() && c.argusLast().startsWith("scram"), "ARGUS: " + c.argusLast());
        assertEquals(100, c.getInsertion());
        clear(o, 3, 4, 3);
        clear(o.offset(0, 0, -4), 4, 1, 1);
    }

    /** A water reactor with a bucket of fuel and one of water, through its ports. */
    static ReactorControllerBlockEntity fuelled(BlockPos o) {
        ReactorControllerBlockEntity c = water(o);
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ENRICHED_URANYL_NITRATE_BUCKET.get()));
        HOST.useOn(o.offset(1, 2, 0), Direction.NORTH);
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        HOST.useOn(o.offset(2, 1, 1), Direction.EAST);
        // Emptying the hand keeps later useOn calls from acting with a leftover stack.
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        ticks(20);
        return c;
    }

    /** Pulls the rods by the value box until the core is critical. */
    static void critical(ReactorControllerBlockEntity c) {
        c.getBehaviour(ScrollValueBehaviour.TYPE).setValue(26);
        // Up to 2000 ticks for power to reach 0.005; the assert below fails with the snapshot if
        // it never does.
        for (int i = 0; i < 2000 && c.snapshot().power() < 0.005f; i++) ticks(1);
        assertTrue(c.snapshot().power() >= 0.005f, "critical: " + c.snapshot());
    }

    /**
     * Waits one second, then expects the SCRAM latched, all rods in (100) and power below the
     * level before the trigger.
     */
    static void assertScrammed(ReactorControllerBlockEntity c, float before, String path) {
        ticks(20);
        assertTrue(c.isScrammed(), path);
        assertEquals(100, c.getInsertion(), path);
        assertTrue(c.snapshot().power() < before, path + ": power falls");
    }

    static void click(ControlPanelScreen s, int x, int y) {
        s.mouseClicked(s.getGuiLeft() + x, s.getGuiTop() + y, 0);
    }

    /** Puts a one-item copy into a ghost slot, as a click with the item on the cursor. */
    static void ghost(net.minecraft.world.inventory.AbstractContainerMenu menu, int slot, net.minecraft.world.item.Item item) {
        // The cursor is cleared after the click so no stack is left on it for the next action.
        menu.setCarried(new ItemStack(item));
        menu.clicked(slot, 0, net.minecraft.world.inventory.ClickType.PICKUP, HOST.player);
        menu.setCarried(ItemStack.EMPTY);
    }
}
