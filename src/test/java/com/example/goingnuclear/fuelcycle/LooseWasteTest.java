/*
 * Drops a high-level waste bucket and a lead ingot as item entities 20 blocks apart and counts
 * contamination blocks near each over time. The waste bucket must leak on the 599th tick and not
 * before. It must not leak again 600 ticks later, because contamination is already beside it. The
 * lead ingot must never leak.
 */
package com.example.goingnuclear.fuelcycle;

import static com.example.goingnuclear.machine.Rig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Waste left lying about leaks. */
class LooseWasteTest {

    /**
     * Counts contamination blocks in a 9 by 5 by 9 box centred on `at`.
     */
    private static int contamination(BlockPos at) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-4, -2, -4), at.offset(4, 2, 4)))
            if (HOST.overworld.getBlockState(p).is(ModBlocks.CONTAMINATION.get())) n++;
        return n;
    }

    @Test
    void droppedWasteLeaksEvery600TicksUnlessContaminationIsAlreadyThere() {
        BlockPos at = new BlockPos(3400, 0, 0);
        // The bucket is spawned at the centre of the block at `at`, so its leak falls inside that
        // box.
        HOST.overworld.addFreshEntity(new ItemEntity(HOST.overworld, 3400.5, 0, 0.5, new ItemStack(ModItems.HIGH_LEVEL_WASTE_BUCKET.get())));
        BlockPos clean = new BlockPos(3400, 0, 20);
        // A lead ingot 20 blocks away serves as the control. Its count box does not overlap the
        // bucket's.
        HOST.overworld.addFreshEntity(new ItemEntity(HOST.overworld, 3400.5, 0, 20.5, new ItemStack(ModItems.LEAD_INGOT.get())));
        // After 598 ticks nothing has leaked yet.
        ticks(598);
        assertEquals(0, contamination(at));
        // One more tick, the 599th, brings the first leak.
        ticks(1);
        int first = contamination(at);
        assertTrue(first > 0, "250 mB spilled");
        // A full further period of 600 ticks passes without the count changing.
        ticks(600);
        assertEquals(first, contamination(at), "no second spill beside the first");
        assertEquals(0, contamination(clean), "other items do not leak");
    }
}
