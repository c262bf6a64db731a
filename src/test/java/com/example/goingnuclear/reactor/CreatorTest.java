/*
 * Drives the Reactor Creator through the shared HOST player: a use in the air flips the held stack
 * between its two designs, and a use on the block under a fresh site builds the chosen plant, with
 * its controller at offset (1,2,4). The RBMK build stays cold and fuelled. The sneaking build of
 * the other design must come up running, with its exchanger, pump, pipe and turbine hall placed. A
 * third build, started and then followed by a tick of a second server, must leave no controller.
 * The finally block restores the hand and sneak state that every test class shares through Plant.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.item.ReactorCreatorItem;
import com.example.goingnuclear.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import static com.example.goingnuclear.reactor.Plant.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 13: the Reactor Creator toggles its design in the air and builds the whole plant on a block, hot when sneaking. */
class CreatorTest {
    @Test
    void togglesTheDesignAndBuildsThePlantColdOrHot() {
        // Each site() call advances Plant's counter, so the two plants stand 16 blocks apart in x.
        BlockPos rbmk = site(), bwr = site();
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.REACTOR_CREATOR.get()));
        try {
            // A use with nothing targeted only switches the design; the first switch of a new
            // stack gives RBMK.
            HOST.use();
            assertTrue(ReactorCreatorItem.rbmk(HOST.player.getMainHandItem()));
            // Clicking the top face of the block below puts the plant's origin at the site, so the
            // offsets below count from it.
            HOST.useOn(rbmk.below(), Direction.UP);
            ticks(150);
            ReactorControllerBlockEntity console = (ReactorControllerBlockEntity) HOST.overworld.getBlockEntity(rbmk.offset(1, 2, 4));
            assertNotNull(console, "no RBMK console at the plan's place");
            // A cold build is already assembled and holds exactly 4000 of fuel.
            assertTrue(console.isAssembled() && console.fuel.getFluidAmount() == 4000);
            assertEquals(ReactorState.COLD, console.getState());

            HOST.use();
            assertFalse(ReactorCreatorItem.rbmk(HOST.player.getMainHandItem()));
            // Sneak is held only for this click, which asks for the hot build, and is released at
            // once.
            HOST.player.setShiftKeyDown(true);
            HOST.useOn(bwr.below(), Direction.UP);
            HOST.player.setShiftKeyDown(false);
            // Polls one tick at a time for at most 300 ticks, stopping as soon as the action bar
            // mentions running; the exact message is then required.
            for (int i = 0; i < 300 && !actionBar().contains("running"); i++) ticks(1);
            assertEquals("Reactor built and running", actionBar());
            ReactorControllerBlockEntity c = (ReactorControllerBlockEntity) HOST.overworld.getBlockEntity(bwr.offset(1, 2, 4));
            ReactorSnapshot s = c.snapshot();
            assertTrue(s.assembled() && s.fuel() > 3900, s.toString());
            // For example, with a maximum of 1000 the vessel must hold more than 900.
            assertTrue(s.coolant() > s.coolantMax() * 0.9, s.coolant() + " of " + s.coolantMax());
            assertTrue(s.temperature() > 200 && s.insertion() < 100, s.temperature() + " °C, rods " + s.insertion());
            // The exchanger tank, the pump, the riser pipe and the turbines of the hall.
            for (BlockPos p : new BlockPos[]{bwr.offset(5, 3, 0), bwr.offset(7, 3, 1), bwr.offset(8, 4, 1), bwr.offset(9, 7, 1)})
                assertFalse(HOST.overworld.getBlockState(p).isAir(), "nothing built at " + p);
            // The highest of the four positions must be a steam turbine, not just any block.
            assertTrue(HOST.overworld.getBlockState(bwr.offset(9, 7, 1)).is(com.example.goingnuclear.registry.ModBlocks.STEAM_TURBINE.get()));
            // Scrams the running plant before the third build starts.
            c.remoteScram();

            // A build left running when its world closes is dropped once another world's server ticks.
            BlockPos left = site();
            // Not sneaking, with the design still switched away from RBMK.
            HOST.useOn(left.below(), Direction.UP);
            new net.minecraft.server.MinecraftServer(1L).tickServer();
            ticks(150);
            // No controller at the plan's place shows that the build was dropped rather than
            // finished during the 150 ticks.
            assertNull(HOST.overworld.getBlockEntity(left.offset(1, 2, 4)));
        } finally {
            // Runs even when an assertion fails, so the shared player is not left sneaking or
            // holding the item.
            HOST.player.setShiftKeyDown(false);
            HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }
}
