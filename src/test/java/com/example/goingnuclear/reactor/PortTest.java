/*
 * Holds three tests on Plant-built reactors. Empty-hand clicks on the relief nozzle must step
 * through all five modes in a fixed order, read back from the action bar, and come round to relief
 * again. A sneak-click then opens NozzleLinkMenu, whose two slots take a pair, and
 * ReactorPortBlockEntity.linked must find the controller by that pair. A controller loaded from a
 * save at 1000 °C must make the relief port vent into the steam tank. The rod drive must measure
 * its shaft, and the client's copy must show the rods moving to the controller's insertion and
 * dropping fully on SCRAM.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.desk.NozzleLinkMenu;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.example.goingnuclear.reactor.Plant.*;
import static org.junit.jupiter.api.Assertions.*;

/** Jobs 6 and 7: a nozzle cycles its mode and opens its link menu; a rod drive measures its shaft and follows the rods. */
class PortTest {
    @Test
    void nozzleCyclesItsModeAndOpensItsLinkMenu() {
        BlockPos o = site();
        ReactorControllerBlockEntity c = water(o);
        // The relief nozzle that Plant.water places on the south wall.
        BlockPos relief = o.offset(1, 2, 2);
        // Only an empty-hand click cycles the mode.
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        List<String> seen = new ArrayList<>();
        // Five clicks starting from relief; the recorded messages show the order wraps from relief
        // back to the hot leg.
        for (int i = 0; i < 5; i++) {
            HOST.useOn(relief, Direction.SOUTH);
            seen.add(actionBar());
        }
        assertEquals(List.of("Nozzle mode: Hot leg", "Nozzle mode: Cold leg", "Nozzle mode: Fuel", "Nozzle mode: Waste",
                "Nozzle mode: Pressure relief"), seen);
        // Five clicks return to relief, so the cycle holds exactly five modes.
        assertEquals(ReactorPortKind.RELIEF, HOST.overworld.getBlockState(relief).getValue(ReactorPortBlock.MODE));

        HOST.player.setShiftKeyDown(true);
        HOST.useOn(relief, Direction.SOUTH);
        HOST.player.setShiftKeyDown(false);
        NozzleLinkMenu menu = assertInstanceOf(NozzleLinkMenu.class, HOST.player.containerMenu);
        assertInstanceOf(com.example.goingnuclear.client.NozzleLinkScreen.class, net.minecraft.client.Minecraft.getInstance().screen);
        // Leather in both slots forms the pair.
        ScramTest.ghost(menu, 0, Items.LEATHER);
        ScramTest.ghost(menu, 1, Items.LEATHER);
        HOST.player.closeContainer();
        ReactorPortBlockEntity port = (ReactorPortBlockEntity) HOST.overworld.getBlockEntity(relief);
        assertEquals(Items.LEATHER, port.link.getStackInSlot(0).getItem());
        // Each link slot holds a single item.
        assertEquals(1, port.link.getStackInSlot(1).getCount());
        assertEquals(ReactorPortKind.RELIEF, port.kind(), "a sneak-click opens the menu, not the next mode");
        // New stacks of the same item, and a query position a few blocks off the reactor, still
        // find this very controller: the match goes by the pair's items.
        assertSame(c, ReactorPortBlockEntity.linked(HOST.overworld, o.offset(5, 0, 5), new ItemStack(Items.LEATHER), new ItemStack(Items.LEATHER)));
        clear(o, 3, 4, 3);
    }

    @Test
    void reliefPortVentsWhenThePressureOpensTheValve() {
        BlockPos o = site();
        ReactorControllerBlockEntity c = ScramTest.fuelled(o);
        stand(o);
        HOST.command("/argus off");
        home();
        ReactorPortBlockEntity relief = (ReactorPortBlockEntity) HOST.overworld.getBlockEntity(o.offset(1, 2, 2));
        assertFalse(relief.isVenting());
        // 1000 °C with a full vessel gives about 190 bar: above the valve's 175, under the rupture's 195.
        saved(c, "Temp", 1000f);
        // Five ticks let the loaded temperature turn into pressure and open the valve.
        ticks(5);
        assertTrue(c.snapshot().pressure() > 175f && relief.isVenting(), c.snapshot().pressure() + " bar");
        // Vented coolant ends up in the controller's steam tank.
        assertTrue(c.steam.getFluidAmount() > 0, "vented into the steam tank");
        clear(o, 3, 4, 3);
    }

    @Test
    void rodDriveMeasuresItsShaftAndFollowsTheController() {
        BlockPos o = site();
        ReactorControllerBlockEntity c = water(o);
        BlockPos drivePos = o.offset(1, 3, 1);
        ticks(21);
        ControlRodDriveBlockEntity drive = (ControlRodDriveBlockEntity) HOST.overworld.getBlockEntity(drivePos);
        // The shaft under the drive at y3 holds the open block at y2 and the fuel channel at y1,
        // so the depth is 2.
        assertEquals(2, drive.depth(), "over an open block and the fuel channel");
        // The client's copy of the drive shows the rods moving to the controller's insertion.
        ControlRodDriveBlockEntity shown = (ControlRodDriveBlockEntity) net.minecraft.client.Minecraft.getInstance().level.getBlockEntity(drivePos);
        assertEquals(2, shown.depth());
        c.getBehaviour(ScrollValueBehaviour.TYPE).setValue(40);
        ticks(2);
        // Two ticks after the setting changes, the client copy is already moving.
        assertTrue(shown.moving());
        ticks(80);
        // insertion(1f) is a fraction, so 40 becomes 0.4; after 80 ticks it must be within 0.001
        // of that.
        assertEquals(0.4f, shown.insertion(1f), 1e-3);
        c.remoteScram();
        ticks(20);
        // SCRAM sets the shown insertion to 1, fully in.
        assertTrue(shown.scrammed() && shown.insertion(1f) == 1f, "SCRAM drops the rods: " + shown.insertion(1f));
        clear(o, 3, 4, 3);
    }
}
