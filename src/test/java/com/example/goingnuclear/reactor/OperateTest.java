/*
 * Runs two tests on reactors built by Plant.water. The first feeds the FUEL nozzle above the
 * controller in three ways: a bucket click, a bottle through the item capability, and a pipe fill
 * through the fluid capability. The fuel tank reaches 1000, 1250 and 2250 in turn, water is
 * refused and MOX is recorded. The second loops over three physics settings and builds a fresh
 * reactor for each. Each reactor has a Create fluid tank on its hot leg and on its cold leg. The
 * test fuels it, pulls the rods to the setting's insertion until power shows, and checks that the
 * temperature rises. It then checks that rods fully in cut the power by more than half. In SIMPLE
 * mode only, it also checks that steam reaches the hot tank and that the comparator output tracks
 * temperature. The AfterEach step restores the config defaults and empties the hand, since both
 * outlive each test.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.example.goingnuclear.reactor.Plant.*;
import static org.junit.jupiter.api.Assertions.*;

/** Jobs 3 and 4: fuel through a FUEL port; the rod box drives power and temperature in each physics mode; steam leaves, water comes in. */
class OperateTest {
    @AfterEach
    void defaults() {
        // Config values are global, so a mode set by one test would otherwise carry into the next.
        Config.PHYSICS_MODE.set(Config.PHYSICS_MODE.getDefault());
        Config.USE_NEW_MODEL.set(Config.USE_NEW_MODEL.getDefault());
        Config.RANDOM_INCIDENTS.set(Config.RANDOM_INCIDENTS.getDefault());
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void fuelPortTakesBucketsItemsPipesAndMox() {
        BlockPos o = site();
        ReactorControllerBlockEntity c = water(o);
        // The FUEL nozzle, directly above the controller at (1,1,0).
        BlockPos port = o.offset(1, 2, 0);
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ENRICHED_URANYL_NITRATE_BUCKET.get()));
        // A full bucket adds 1000 and is handed back empty.
        HOST.useOn(port, Direction.NORTH);
        assertEquals(1000, c.fuel.getFluidAmount());
        assertEquals(Items.BUCKET, HOST.player.getMainHandItem().getItem());
        // A click with an item in hand must not count as the empty-hand click that cycles the
        // mode.
        assertEquals(ReactorPortKind.FUEL, HOST.overworld.getBlockState(port).getValue(ReactorPortBlock.MODE), "a bucket must not cycle the mode");

        // Slot 0 takes filled bottles and slot 1 gives back the empty ones.
        var items = HOST.overworld.getCapability(Capabilities.ItemHandler.BLOCK, port, Direction.NORTH);
        // An empty remainder from a real (non-simulated) insert means the whole bottle was taken.
        assertTrue(items.insertItem(0, new ItemStack(ModItems.ENRICHED_URANYL_NITRATE_BOTTLE.get()), false).isEmpty());
        assertEquals(Items.GLASS_BOTTLE, items.extractItem(1, 1, false).getItem());
        // A bottle adds 250: 1000 + 250 = 1250.
        assertEquals(1250, c.fuel.getFluidAmount());

        IFluidHandler pipe = HOST.overworld.getCapability(Capabilities.FluidHandler.BLOCK, port, Direction.NORTH);
        // fill returns the amount accepted, so 0 means the water was refused.
        assertEquals(0, pipe.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE), "water is no fuel");
        assertEquals(1000, pipe.fill(new FluidStack(ModFluids.MOX_SOLUTION.get(), 1000), IFluidHandler.FluidAction.EXECUTE));
        // 1250 + 1000 of MOX solution = 2250.
        assertEquals(2250, c.fuel.getFluidAmount());
        assertTrue(c.mox() > 0, "MOX recorded");
        clear(o, 3, 4, 3);
    }

    @Test
    void rodsDrivePowerAndTemperatureInEveryPhysicsMode() {
        // {mode, new model, rod insertion that makes the one-channel core supercritical}
        Object[][] modes = {{Config.PhysicsMode.SIMPLE, true, 0}, {Config.PhysicsMode.REALISTIC, true, 0},
                {Config.PhysicsMode.REALISTIC, false, 27}};
        Config.RANDOM_INCIDENTS.set(false); // no spurious trip or heat surge on the way to steam
        for (Object[] m : modes) {
            Config.PHYSICS_MODE.set((Config.PhysicsMode) m[0]);
            Config.USE_NEW_MODEL.set((Boolean) m[1]);
            // A label for failure messages, for example "REALISTIC (PlantSim)"; SIMPLE gets no
            // suffix.
            String mode = m[0] + (m[0] == Config.PhysicsMode.REALISTIC ? ((Boolean) m[1] ? " (PlantSim)" : " (old model)") : "");
            BlockPos o = site();
            ReactorControllerBlockEntity c = water(o);
            // The tanks sit just outside the hot-leg nozzle at (0,1,1) and the cold-leg nozzle at
            // (2,1,1).
            BlockPos hotTank = o.offset(-1, 1, 1), coldTank = o.offset(3, 1, 1);
            // Create's fluid tank block, looked up by its registry id.
            Block tank = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "fluid_tank"));
            put(hotTank, tank);
            put(coldTank, tank);
            // 8000 of water, filled through the tank's west face, the one facing the reactor.
            HOST.overworld.getCapability(Capabilities.FluidHandler.BLOCK, coldTank, Direction.WEST)
                    .fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
            HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ENRICHED_URANYL_NITRATE_BUCKET.get()));
            HOST.useOn(o.offset(1, 2, 0), Direction.NORTH);
            ticks(20);
            // After 20 ticks the vessel must hold 1000 of coolant drawn from the cold tank.
            assertEquals(1000, c.snapshot().coolant(), mode + ": the cold leg fills the vessel");

            // The baseline that the later temperature must exceed.
            float cold = c.getTemperature();
            // The controller's scroll value sets the rod insertion.
            c.getBehaviour(ScrollValueBehaviour.TYPE).setValue((Integer) m[2]);
            // At most 8000 ticks, stopping at the first tick where power reaches 0.001.
            for (int i = 0; i < 8000 && c.snapshot().power() < 0.001f; i++) ticks(1);
            ReactorSnapshot hot = c.snapshot();
            assertTrue(hot.power() >= 0.001f && hot.temperature() > cold + 0.01f, mode + ": " + hot);
            if (m[0] == Config.PhysicsMode.SIMPLE) {
                // Steam is made and leaves by the hot leg into the tank; the comparator reads the temperature.
                IFluidHandler steam = HOST.overworld.getCapability(Capabilities.FluidHandler.BLOCK, hotTank, Direction.EAST);
                // Waits at most 6000 ticks for the first steam in the hot tank.
                for (int i = 0; i < 6000 && steam.getFluidInTank(0).isEmpty(); i++) ticks(1);
                assertTrue(steam.getFluidInTank(0).getAmount() > 0, mode + ": steam leaves by the hot leg " + c.snapshot());
                int signal = HOST.overworld.getBlockState(c.getBlockPos()).getAnalogOutputSignal(HOST.overworld, c.getBlockPos());
                // The comparator level is round(T / 1800 × 15); at 600 °C that gives round(5.0) =
                // 5.
                assertTrue(signal > 0 && signal == Math.round(c.getTemperature() / 1800f * 15f), "comparator " + signal);
                // The later reading becomes the reference for the halving check.
                hot = c.snapshot();
            }
            // 100 means the rods are fully in.
            c.getBehaviour(ScrollValueBehaviour.TYPE).setValue(100);
            ticks(200);
            assertTrue(c.snapshot().power() < hot.power() / 2, mode + ": rods in, power falls " + c.snapshot());
            // Starts at x-1 and spans 5 blocks, so the tanks at x-1 and x+3 go with the 3-wide
            // reactor.
            clear(o.offset(-1, 0, 0), 5, 4, 3);
        }
    }
}
