package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

import static com.example.goingnuclear.reactor.Plant.*;
import static org.junit.jupiter.api.Assertions.*;

/** Jobs 1 and 2: a water reactor and an RBMK built block by block assemble, or the scan names what is wrong. */
class AssemblyTest {
    @Test
    void waterReactorAssemblesAndNamesItsProblems() {
        BlockPos o = site();
        ReactorControllerBlockEntity c = water(o);
        assertTrue(c.isAssembled(), goggles(c));
        assertTrue(goggles(c).contains("State: Cold"), goggles(c));

        // A hole in the shell: the scan names its position.
        HOST.overworld.removeBlock(o.offset(2, 2, 0), false);
        // Using the controller's north face asks it to scan again.
        HOST.useOn(c.getBlockPos(), Direction.NORTH);
        ticks(20);
        assertFalse(c.isAssembled());
        // The message names the hole as "x, 2, z".
        assertTrue(goggles(c).contains("" + (o.getX() + 2) + ", 2, " + o.getZ()), goggles(c));
        put(o.offset(2, 2, 0), ModItems.REACTOR_CASING.get());

        // A missing part: no cold leg.
        swap(o.offset(2, 1, 1), ModItems.REACTOR_CASING.get());
        // This time the scan is requested directly; 20 ticks let it run.
        c.requestScan();
        ticks(20);
        assertFalse(c.isAssembled());
        assertTrue(goggles(c).toLowerCase().contains("cold"), goggles(c));
        clear(o, 3, 4, 3);
    }

    @Test
    void rbmkAssemblesAndGivesTheAward() {
        BlockPos o = site();
        stand(o);
        try {
            ReactorControllerBlockEntity c = rbmk(o);
            assertTrue(c.isAssembled(), goggles(c));
            assertTrue(awarded("rbmk") && awarded("assemble_reactor"));
        } finally {
            home();
            clear(o, 4, 4, 3);
        }
    }

    /** What Create's goggles show on the client's copy of the controller. */
    static String goggles(ReactorControllerBlockEntity c) {
        // Reads the client level's copy, so the text checks the sync to the client too.
        return com.example.goingnuclear.machine.Rig.goggles(Minecraft.getInstance().level, c.getBlockPos());
    }

    static boolean awarded(String id) {
        var adv = HOST.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("goingnuclear", id));
        // An advancement missing from the server counts as not awarded.
        return adv != null && HOST.player.getAdvancements().getOrStartProgress(adv).isDone();
    }
}
