/*
 * Checks where steam goes: the steam vent takes steam through one face and destroys it at a fixed
 * rate, and the radiator turns steam into water faster with an encased fan blowing at it. Fluid is
 * pushed in and drained out through the block fluid handler capability using Rig's helpers, the
 * host is ticked, and the amounts left or produced are compared.
 */
package com.example.goingnuclear.machine;

import static com.example.goingnuclear.machine.Rig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

/** Where the steam goes: the steam vent destroys it, the radiator turns it into water. */
class CondenserTest {

    @Test
    void ventDestroysSteamFedThroughItsFaceUpToItsRate() {
        BlockPos wall = new BlockPos(3100, 0, 0);
        HOST.overworld.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        // Clicking the stone's east face puts the vent at wall.east(), with its west side toward
        // the wall.
        placeAgainst(wall, Direction.EAST, ModItems.STEAM_VENT);
        BlockPos vent = wall.east();
        assertNull(handler(vent, Direction.EAST), "only the face toward the wall takes steam");
        assertEquals(0, pipeIn(vent, Direction.WEST, Fluids.WATER, 1000));
        // Only 2000 of the 4000 mB of exhaust steam fit.
        assertEquals(2000, pipeIn(vent, Direction.WEST, ModFluids.EXHAUST_STEAM.get(), 4000));
        // Ten ticks give two runs of 600 mB, so 2000 - 1200 = 800 mB remain.
        ticks(10);
        // Two runs of a quarter second at 2400 mB/s.
        assertEquals(800, handler(vent, Direction.WEST).getFluidInTank(0).getAmount());
    }

    @Test
    void radiatorCondensesSteamFasterWithAFanBlowingAtIt() {
        BlockPos pos = new BlockPos(3100, 0, 10);
        HOST.place(pos, ModItems.RADIATOR);
        // All 4000 mB of steam are taken in from below.
        assertEquals(4000, pipeIn(pos, Direction.DOWN, ModFluids.STEAM.get(), 4000));
        ticks(20);
        // radiatorBaseSteam 20 mB/s at one water per steam.
        assertEquals(20, drainWater(pos));

        // The fan goes on the radiator's east face, and setting its speed to 256 makes it blow.
        placeAgainst(pos, Direction.EAST, AllBlocks.ENCASED_FAN.get());
        ((EncasedFanBlockEntity) HOST.overworld.getBlockEntity(pos.east())).setSpeed(256);
        ticks(20);
        // 20 + 10 per RPM of the fan: 2580 mB/s.
        assertEquals(2580, drainWater(pos));
    }

    /**
     * Drains up to 4000 mB from the top side; whatever comes out must be water or nothing, and its
     * amount is returned.
     */
    private static int drainWater(BlockPos pos) {
        FluidStack out = handler(pos, Direction.UP).drain(4000, IFluidHandler.FluidAction.EXECUTE);
        assertTrue(out.isEmpty() || out.getFluid() == Fluids.WATER);
        return out.getAmount();
    }
}
