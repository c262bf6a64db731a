/*
 * Builds a fuelled reactor and sets a link pair on its nozzle at (0,1,1). It does this by
 * sneak-clicking the nozzle and putting leather and a glass bottle into the two slots. A control
 * desk placed in front of the reactor is given the same pair and then sends its buttons as
 * DeskActionPayload packets through act. Results are read both on the server controller and on the
 * client's copy of ControlDeskMenu, which receives the snapshot, the event list and the
 * temperature history only after some ticks. A physics desk placed afterwards must link without
 * any pair. The AfterEach step closes any menu and calls home, because the player is shared across
 * test classes.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.desk.ControlDeskMenu;
import com.example.goingnuclear.desk.DeskEvent;
import com.example.goingnuclear.net.DeskActionPayload;
import com.example.goingnuclear.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.example.goingnuclear.reactor.Plant.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 11 (and the relief port of job 6): a control desk linked through a port's pair shows the state and acts. */
class DeskTest {
    @AfterEach
    void close() {
        // Closes a menu that a failed assertion may have left open, before home resets position,
        // inventory, effects and dose.
        HOST.player.closeContainer();
        home();
    }

    @Test
    void deskLinksThroughAPortPairShowsTheStateAndActs() {
        // Both desks sit at z-4, in front of the site; the physics desk is at x-1 and the control
        // desk at x+3.
        BlockPos o = site(), deskPos = o.offset(3, 0, -4), physicsPos = o.offset(-1, 0, -4);
        ReactorControllerBlockEntity c = ScramTest.fuelled(o);
        stand(o);
        HOST.player.setShiftKeyDown(true);
        // A sneak-click opens the nozzle's link menu instead of cycling its mode.
        HOST.useOn(o.offset(0, 1, 1), Direction.WEST);
        HOST.player.setShiftKeyDown(false);
        // Slots 0 and 1 hold the pair, leather then glass bottle, which the desk must match.
        ScramTest.ghost(HOST.player.containerMenu, 0, Items.LEATHER);
        ScramTest.ghost(HOST.player.containerMenu, 1, Items.GLASS_BOTTLE);
        HOST.player.closeContainer();

        put(deskPos, ModItems.CONTROL_DESK.get());
        HOST.useOn(deskPos, Direction.UP);
        assertInstanceOf(com.example.goingnuclear.client.ControlDeskScreen.class, Minecraft.getInstance().screen);
        ControlDeskMenu screen = assertInstanceOf(ControlDeskMenu.class, Minecraft.getInstance().player.containerMenu);
        // The server menu and the client menu are separate objects; the screen's data is read from
        // the client copy, so it shows only what the server has sent.
        assertNotSame(HOST.player.containerMenu, screen, "the client's copy");
        // Gives the unlinked state time to reach the client before it is checked.
        ticks(5);
        assertFalse(screen.snapshot.linked(), "no pair set yet");
        // The pair is set through the server-side menu, with the same items and order as on the
        // nozzle.
        ScramTest.ghost(HOST.player.containerMenu, 0, Items.LEATHER);
        ScramTest.ghost(HOST.player.containerMenu, 1, Items.GLASS_BOTTLE);
        ticks(5);
        assertTrue(screen.snapshot.linked() && screen.snapshot.assembled());

        // Action codes as the asserts show them: 3 sets the insertion to the value, 2 scrams, 0
        // clears the scram, 1 puts the rods fully in without scramming, 4 switches the pump, 5
        // switches the relief valve.
        act(deskPos, 3, 40);
        // Read on the server controller with no tick in between.
        assertEquals(40, c.getInsertion());
        ticks(5);
        assertEquals(40, screen.snapshot.insertion(), "the state reaches the open screen");
        act(deskPos, 2, 0);
        assertTrue(c.isScrammed());
        ticks(20);
        act(deskPos, 0, 0);
        assertFalse(c.isScrammed());
        act(deskPos, 3, 40);
        act(deskPos, 1, 0);
        assertTrue(c.getInsertion() == 100 && !c.isScrammed());
        act(deskPos, 4, 0);
        assertFalse(c.snapshot().pump());
        // Sent a second time, as a switch, so the pump is back on before the coolant baseline is
        // taken.
        act(deskPos, 4, 0);
        // The baseline that the vented coolant must fall below.
        int coolant = c.snapshot().coolant();
        act(deskPos, 5, 0);
        ticks(10);
        // The relief nozzle's place in the reactor, one block above the centre of the south wall.
        ReactorPortBlockEntity relief = (ReactorPortBlockEntity) HOST.overworld.getBlockEntity(o.offset(1, 2, 2));
        assertTrue(relief.isVenting() && c.snapshot().coolant() < coolant, "the relief port vents while the valve is open");
        // Closes the valve; the 40 ticks let the events and history reach the client.
        act(deskPos, 5, 0);
        ticks(40);
        assertTrue(screen.events.stream().map(DeskEvent::key).toList().containsAll(java.util.List.of(
                "event.goingnuclear.linked", "event.goingnuclear.scram", "event.goingnuclear.valve_open")), screen.events.toString());
        // A nonzero last entry shows the history has been filled up to the newest sample.
        assertNotEquals(0f, screen.histTemp[screen.histTemp.length - 1]);
        HOST.player.closeContainer();

        // The physics desk takes the nearest reactor, with no pair.
        put(physicsPos, ModItems.PHYSICS_DESK.get());
        HOST.useOn(physicsPos, Direction.UP);
        ticks(5);
        // Uses the same menu class, with the physics flag set.
        ControlDeskMenu physics = assertInstanceOf(ControlDeskMenu.class, Minecraft.getInstance().player.containerMenu);
        assertTrue(physics.physics && physics.snapshot.linked());
        HOST.player.closeContainer();
        // The second box runs from physicsPos at x-1 across 5 blocks to x+3, so it takes both
        // desks.
        clear(o, 3, 4, 3);
        clear(physicsPos, 5, 1, 1);
    }

    /** A desk button, sent as the desk's screen sends it. */
    private static void act(BlockPos desk, int action, int value) {
        // The server decodes the action code and value, with the desk position picking the desk.
        PacketDistributor.sendToServer(new DeskActionPayload(desk, action, value));
    }
}
