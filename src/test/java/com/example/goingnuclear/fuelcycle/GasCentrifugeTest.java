/*
 * Builds vertical stacks of gas centrifuges with the machine test rig, sets each stage's speed,
 * and feeds uranyl nitrate into the bottom stage. With six stages all at 128 rpm, one second of
 * running moves 20 mB out of the feed. That flow splits into enriched product drained at the top
 * and depleted tails drained at the bottom. The client's goggles readout must match the server's.
 * The second test keeps one stage at 127 rpm in one stack, and uses a five-stage stack at 256 rpm,
 * to show that either leaves the feed untouched. The third breaks a filled centrifuge and looks
 * for contamination blocks around it.
 */
package com.example.goingnuclear.fuelcycle;

import static com.example.goingnuclear.machine.Rig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

/** A cascade of gas centrifuges enriches uranyl nitrate when every stage turns fast enough. */
class GasCentrifugeTest {

    /** Stacks n centrifuges at x, z and turns each at rpm. */
    private static BlockPos cascade(int x, int z, int n, float rpm) {
        // Every cascade starts at y 0, and the tests keep cascades apart by giving each its own z.
        BlockPos bottom = new BlockPos(x, 0, z);
        for (int i = 0; i < n; i++) {
            // Each stage sits directly on the one below, so stage i is at `bottom.above(i)`.
            HOST.place(bottom.above(i), ModItems.GAS_CENTRIFUGE);
            ((GasCentrifugeBlockEntity) HOST.overworld.getBlockEntity(bottom.above(i))).setSpeed(rpm);
        }
        // The bottom stage is returned because feed and tails are handled there, while product is
        // taken from `above(n - 1)`.
        return bottom;
    }

    private static int drain(BlockPos pos, FluidStack what) {
        // Drains from the upward-facing handler and returns only the amount actually removed,
        // which is 0 when nothing matches.
        return handler(pos, Direction.UP).drain(what, IFluidHandler.FluidAction.EXECUTE).getAmount();
    }

    @Test
    void sixStagesAt128RpmSplitFeedIntoEnrichedProductAndTails() {
        BlockPos bottom = cascade(3150, 0, 6, 128);
        // Feed offered at the top stage is refused, and `pipeIn` returns the 0 mB accepted.
        assertEquals(0, pipeIn(bottom.above(5), Direction.UP, ModFluids.URANYL_NITRATE.get(), 1000), "feed only at the bottom");
        assertEquals(1000, pipeIn(bottom, Direction.DOWN, ModFluids.URANYL_NITRATE.get(), 1000));
        // Twenty ticks is one second, so the cascade processes one second's worth of feed.
        ticks(20);
        // The player's goggles read the client's copy, synced while the cascade runs.
        String shown = goggles(Minecraft.getInstance().level, bottom.above(5));
        assertEquals(goggles(HOST.overworld, bottom.above(5)), shown);
        // The readout shows 1000 - 20 = 980 mB of feed left after one second.
        assertTrue(shown.contains("980 mB"), shown);
        // 3.3 % after six stages: 20 mB a second, 15 % of it product.
        FluidStack product = new FluidStack(ModFluids.ENRICHED_URANYL_NITRATE.get(), 1000);
        FluidStack tails = new FluidStack(ModFluids.DEPLETED_URANYL_NITRATE.get(), 1000);
        // Product never comes out of the bottom stage, even though it shares a stack with the top
        // one.
        assertEquals(0, drain(bottom, product), "product leaves at the top");
        // Of the 20 mB processed, 15 % is about 3 mB of product and the remaining 17 mB is tails.
        assertEquals(3, drain(bottom.above(5), product));
        assertEquals(17, drain(bottom, tails));
        assertEquals(980, handler(bottom, Direction.DOWN).getFluidInTank(0).getAmount());
    }

    @Test
    void oneSlowStageOrTooFewStagesStopTheCascade() {
        // A six-stage stack built at 128 rpm, with its fourth stage then slowed to 127.
        BlockPos slow = cascade(3150, 10, 6, 128);
        ((GasCentrifugeBlockEntity) HOST.overworld.getBlockEntity(slow.above(3))).setSpeed(127);
        // Five stages fall short of the six needed, even at 256 rpm.
        BlockPos shortStack = cascade(3150, 20, 5, 256);
        for (BlockPos b : new BlockPos[] {slow, shortStack}) pipeIn(b, Direction.DOWN, ModFluids.URANYL_NITRATE.get(), 1000);
        ticks(40);
        for (BlockPos b : new BlockPos[] {slow, shortStack})
            assertEquals(1000, handler(b, Direction.DOWN).getFluidInTank(0).getAmount());
    }

    @Test
    void breakingACentrifugeSpillsItsContentsAsContamination() {
        // A single stage at 0 rpm, so the fluid stays in it and is not processed before the break.
        BlockPos bottom = cascade(3150, 30, 1, 0);
        pipeIn(bottom, Direction.DOWN, ModFluids.URANYL_NITRATE.get(), 1000);
        HOST.breakBlock(bottom);
        int patches = 0;
        // Searches a box 13 blocks wide and 5 tall around the broken block, because the spill may
        // land anywhere near it.
        for (BlockPos p : BlockPos.betweenClosed(bottom.offset(-6, -2, -6), bottom.offset(6, 2, 6)))
            if (HOST.overworld.getBlockState(p).is(ModBlocks.CONTAMINATION.get())) patches++;
        assertTrue(patches > 0);
    }
}
