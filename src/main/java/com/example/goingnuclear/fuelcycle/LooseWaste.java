/*
 * Listens to post-tick events for item entities on the server. When an item is one of four waste
 * items and its age reaches 599, 1199 and so on, it spills 250 mB of contamination at the item's
 * block position. No spill happens if a contamination block already lies within the surrounding 5
 * by 3 by 5 box.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.hazard.Contamination;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Dropped high-level waste items periodically leak contamination where they lie. */
public final class LooseWaste {
    private static final int EVERY = 600;

    private LooseWaste() {}

    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof ItemEntity item) || !(item.level() instanceof ServerLevel level))
            return;
        // A tick fires when age % 600 is 599, so once every 600 ticks of the item's age.
        if (item.getAge() % EVERY != EVERY - 1 || !leaks(item.getItem()))
            return;

        BlockPos at = item.blockPosition();
        // The box runs from -2 to 2 horizontally and -1 to 1 vertically, 75 positions. Any
        // contamination found inside stops repeated spills from piling up.
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-2, -1, -2), at.offset(2, 1, 2)))
            if (level.getBlockState(pos).is(ModBlocks.CONTAMINATION.get()))
                return; // Contamination already nearby.
        Contamination.spill(level, at, 250);
    }

    private static boolean leaks(ItemStack stack) {
        Item item = stack.getItem();
        // Items are matched by item only; the stack count does not change the spill.
        return item == ModItems.VITRIFIED_WASTE.get() ||
                item == ModItems.HIGH_LEVEL_WASTE_BUCKET.get() ||
                item == ModItems.PLUTONIUM_NITRATE_BUCKET.get() ||
                item == ModItems.SPENT_FUEL_SOLUTION_BUCKET.get();
    }
}
