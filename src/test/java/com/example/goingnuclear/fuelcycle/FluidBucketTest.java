/*
 * Checks every fluid bucket the mod registers, plus the hot liquid bucket, against NeoForge's item
 * fluid handler. For each one it drains a full bucket and expects exactly 1000 mB of the bucket's
 * own fluid, with an empty bucket left behind. It then fills a fresh empty bucket with that stack
 * and expects the original bucket back.
 */
package com.example.goingnuclear.fuelcycle;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

import org.junit.jupiter.api.Test;

/** Every fluid's bucket empties and fills through NeoForge's bucket handler. */
class FluidBucketTest {

    @Test
    void eachBucketEmptiesItsFluidAndAnEmptyBucketFillsBackToIt() {
        // Starts the host so the registries and capabilities exist before any item is looked up.
        host.Host.start();
        List<Item> buckets = new ArrayList<>();
        // `FLUID_BUCKETS` holds registry entries, so each is resolved with `get` after the host
        // has started.
        ModItems.FLUID_BUCKETS.forEach(b -> buckets.add(b.get()));
        buckets.add(ModItems.HOT_LIQUID_BUCKET.get());
        for (Item bucket : buckets) {
            // The capability is looked up with a null context. The test goes on to call it without
            // a null check.
            IFluidHandlerItem full = Capabilities.FluidHandler.ITEM.getCapability(new ItemStack(bucket), null);
            FluidStack out = full.drain(1000, IFluidHandler.FluidAction.EXECUTE);
            // Every listed bucket must be a `BucketItem`, or this cast throws. The bucket name is
            // the failure message so the bad entry is named.
            assertEquals(((BucketItem) bucket).content, out.getFluid(), bucket.toString());
            assertEquals(1000, out.getAmount());
            // After draining, the handler's container changes to a plain bucket.
            assertEquals(Items.BUCKET, full.getContainer().getItem());

            IFluidHandlerItem empty = Capabilities.FluidHandler.ITEM.getCapability(new ItemStack(Items.BUCKET), null);
            // Filling accepts the whole 1000 mB and turns the container back into the bucket it
            // came from.
            assertEquals(1000, empty.fill(out, IFluidHandler.FluidAction.EXECUTE), bucket.toString());
            assertEquals(bucket, empty.getContainer().getItem());
        }
    }
}
