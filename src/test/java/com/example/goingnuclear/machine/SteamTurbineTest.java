/*
 * Steam turbine behaviour is checked in a shared world through the statically imported Rig
 * helpers: HOST, placeAgainst, pipeIn and handler. turbine() raises a stone post and places a
 * turbine against it. feed() refills the inlet below the master every tick and drains the tank
 * that sits two blocks above it. The assertions then read speed, stress capacity, stored FE and
 * the collected fluid from the block entity. Each test builds on its own z row (0, 10, 20, 30 or
 * 40), so the builds do not overlap.
 */
package com.example.goingnuclear.machine;

import static com.example.goingnuclear.machine.Rig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

/** Steam turbines, high and low pressure: steam in, rotation or FE out, condensate pushed up. */
class SteamTurbineTest {

    /** A turbine on axis X at height y, placed by clicking the east face of a stone post at x, z. */
    private static BlockPos turbine(int x, int y, int z, ItemLike kind) {
        // Fills every block from y 0 up to y inclusive with stone, so the post reaches the
        // turbine's height. Flag 3 both sends the block update and notifies clients.
        for (int i = 0; i <= y; i++) HOST.overworld.setBlock(new BlockPos(x, i, z), Blocks.STONE.defaultBlockState(), 3);
        placeAgainst(new BlockPos(x, y, z), Direction.EAST, kind);
        // The turbine lands one block east of the clicked post. For example, a post at (3000, 1,
        // 0) gives a master at (3001, 1, 0), and callers treat that position as the master.
        return new BlockPos(x + 1, y, z);
    }

    /**
     * The cast is unchecked. It returns null when no block entity is present and throws
     * ClassCastException when a different kind is there.
     */
    private static SteamTurbineBlockEntity be(BlockPos pos) {
        return (SteamTurbineBlockEntity) HOST.overworld.getBlockEntity(pos);
    }

    /**
     * Runs n ticks with a pipe keeping the inlet under the turbine full and another pipe emptying the
     * Create tank at out; returns what came out of that tank.
     */
    private static FluidStack feed(BlockPos master, Fluid steam, int n, BlockPos out) {
        // Starts empty and accumulates every non-empty drain across all n ticks.
        FluidStack got = FluidStack.EMPTY;
        for (int i = 0; i < n; i++) {
            // The inlet is topped up before each tick, so it holds 4000 of the given fluid however
            // much the turbine used on the previous tick.
            pipeIn(master.below(), Direction.DOWN, steam, 4000);
            HOST.tick();
            // Drains up to 8000 from the tank's top face after every tick, so the tank is emptied
            // each time.
            FluidStack d = handler(out, Direction.UP).drain(8000, IFluidHandler.FluidAction.EXECUTE);
            // Keeps the fluid of the latest drain and adds its amount to the total; for example,
            // drains of 30 and 40 give 70. Fluid types across drains are not compared.
            if (!d.isEmpty()) got = new FluidStack(d.getFluid(), got.getAmount() + d.getAmount());
        }
        return got;
    }

    @Test
    void steamTurnsTheTurbineAndExhaustLeavesAtTheTopAndBreakingRemovesTheRing() {
        // Row z 0: the post stands at x 3000 and the master at (3001, 1, 0).
        BlockPos master = turbine(3000, 1, 0, ModItems.STEAM_TURBINE);
        assertTrue(HOST.overworld.getBlockState(master).is(ModBlocks.STEAM_TURBINE.get()));
        // partPositions gives the ring around the master on axis X, and every one of those
        // positions must hold a turbine part.
        for (BlockPos p : SteamTurbineBlock.partPositions(master, Direction.Axis.X))
            assertTrue(HOST.overworld.getBlockState(p).is(ModBlocks.TURBINE_PART.get()), p.toString());
        // Water out of the top part: a Create tank placed on it.
        placeAgainst(master.above(), Direction.UP, AllBlocks.FLUID_TANK.get());
        // pipeIn returns the amount accepted, so 0 means the top part's face refuses steam.
        assertEquals(0, pipeIn(master.above(), Direction.UP, ModFluids.STEAM.get(), 1000), "the top takes no steam");

        // The tank placed on the top part occupies master.above(2), which is where feed drains.
        FluidStack out = feed(master, ModFluids.STEAM.get(), 600, master.above(2));
        float speed = be(master).getSpeed();
        // Over 600 ticks of steady feed, the speed must exceed 128 but stay within MAX_RPM.
        assertTrue(speed > 128 && speed <= SteamTurbineBlockEntity.MAX_RPM, "speed " + speed);
        assertEquals(ModFluids.EXHAUST_STEAM.get(), out.getFluid());
        // The exhaust collected over 600 ticks must exceed 10,000.
        assertTrue(out.getAmount() > 10_000, "exhaust " + out.getAmount());

        // Breaking only the bottom part, below the master, must clear the master and the whole
        // ring.
        HOST.breakBlock(master.below());
        assertTrue(HOST.overworld.getBlockState(master).isAir());
        for (BlockPos p : SteamTurbineBlock.partPositions(master, Direction.Axis.X))
            assertTrue(HOST.overworld.getBlockState(p).isAir(), p.toString());
    }

    @Test
    void aTurbineNeedsFreeSpaceForItsRing() {
        // Stone at (3011, 2, 41), one block up and one block south of the would-be master at
        // (3011, 1, 40), takes a space the ring needs, so no turbine may appear.
        HOST.overworld.setBlock(new BlockPos(3011, 2, 41), Blocks.STONE.defaultBlockState(), 3);
        BlockPos master = turbine(3010, 1, 40, ModItems.STEAM_TURBINE);
        assertFalse(HOST.overworld.getBlockState(master).is(ModBlocks.STEAM_TURBINE.get()));
    }

    @Test
    void lowPressureTurbineRunsOnTheExhaustOfTheTurbineBelowAtItsShareOfThePower() {
        // The high-pressure master sits at y 1; the low-pressure one is built at y 4 on the same
        // post column.
        BlockPos hp = turbine(3000, 1, 10, ModItems.STEAM_TURBINE);
        // Its bottom part sits on the high-pressure turbine's top part, where the exhaust goes.
        BlockPos lp = turbine(3000, 4, 10, ModItems.LOW_PRESSURE_TURBINE);
        // The low-pressure inlet must accept none of the live steam.
        assertEquals(0, pipeIn(lp.below(), Direction.DOWN, ModFluids.STEAM.get(), 1000), "live steam refused");
        // This tank lands at lp.above(2), at y 6, which feed drains below.
        placeAgainst(lp.above(), Direction.UP, AllBlocks.FLUID_TANK.get());

        // Steam goes only into the high-pressure turbine, so anything draining out above the
        // low-pressure one passed through both.
        FluidStack out = feed(hp, ModFluids.STEAM.get(), 600, lp.above(2));
        assertTrue(be(lp).getSpeed() > 0, "lp speed " + be(lp).getSpeed());
        // Stress capacity per RPM: the low-pressure share (0.5) of the high-pressure turbine's.
        assertEquals(0.5, be(lp).calculateAddedStressCapacity() / be(hp).calculateAddedStressCapacity(), 1e-6);
        // The low-pressure stage hands on water rather than exhaust steam.
        assertEquals(Fluids.WATER, out.getFluid());
    }

    @Test
    void wrenchSwitchesToFeWhichFillsTheBufferAndFlowsIntoACable() {
        // Row z 20.
        BlockPos master = turbine(3000, 1, 20, ModItems.STEAM_TURBINE);
        // A cable of another mod on the east face of the east part (x+1, z+1).
        BlockPos cable = master.offset(0, 0, 2);
        // Capacity 100,000 and receive limit 100,000, with extraction at 0, so the sink can only
        // take energy.
        EnergyStorage sink = new EnergyStorage(100_000, 100_000, 0);
        // The provider covers iron blocks but returns the sink only at the cable position and null
        // everywhere else.
        new RegisterCapabilitiesEvent().registerBlock(Capabilities.EnergyStorage.BLOCK,
                (lvl, pos, st, be, side) -> pos.equals(cable) ? sink : null, Blocks.IRON_BLOCK);
        // The iron block placed here is what makes the provider above answer at the cable
        // position.
        HOST.overworld.setBlock(cable, Blocks.IRON_BLOCK.defaultBlockState(), 3);

        placeAgainst(master.above(), Direction.UP, AllBlocks.FLUID_TANK.get());
        // A wrench used on the top part's north face switches the turbine to FE mode.
        placeAgainst(master.above(), Direction.NORTH, AllItems.WRENCH);
        assertTrue(be(master).electric());
        // In FE mode the top part exposes an energy capability on its up face; at the end of the
        // test it is gone again.
        assertNotNull(HOST.overworld.getCapability(Capabilities.EnergyStorage.BLOCK, master.above(), Direction.UP));
        feed(master, ModFluids.STEAM.get(), 200, master.above(2));
        // While the turbine generates FE it produces no rotation.
        assertEquals(0, be(master).getSpeed());
        // Within 200 ticks the sink reaches its full 100,000.
        assertEquals(sink.getMaxEnergyStored(), sink.getEnergyStored(), "the cable is filled");
        assertTrue(be(master).energy().getEnergyStored() > 0, "the rest is banked");
        // receiveEnergy with simulate false returns 0, so the buffer accepts no energy pushed in
        // from outside.
        assertEquals(0, be(master).energy().receiveEnergy(1000, false), "nothing goes in from outside");

        // A wrench used on the master's up face toggles the turbine back to rotation.
        placeAgainst(master, Direction.UP, AllItems.WRENCH);
        assertFalse(be(master).electric());
        assertNull(HOST.overworld.getCapability(Capabilities.EnergyStorage.BLOCK, master.above(), Direction.UP));
    }

    @Test
    void aFullFeBufferClosesTheInletAndTheModeAndEnergyAreSaved() {
        // Row z 30.
        BlockPos master = turbine(3000, 1, 30, ModItems.STEAM_TURBINE);
        placeAgainst(master.above(), Direction.UP, AllBlocks.FLUID_TANK.get());
        // This switches to FE with no cable attached, so nothing drains the buffer while steam
        // flows.
        placeAgainst(master, Direction.UP, AllItems.WRENCH);
        feed(master, ModFluids.STEAM.get(), 600, master.above(2));
        // After 600 ticks the buffer sits at its full 1,000,000.
        assertEquals(1_000_000, be(master).energy().getEnergyStored());
        // With the buffer full, the inlet accepts no steam.
        assertEquals(0, pipeIn(master.below(), Direction.DOWN, ModFluids.STEAM.get(), 1000));
        // Saved and loaded with the world, it stays a full FE generator.
        var registries = HOST.overworld.registryAccess();
        // A fresh block entity is made from the registered type, with the same position and state.
        SteamTurbineBlockEntity loaded = (SteamTurbineBlockEntity) ModBlockEntities.STEAM_TURBINE.get()
                .create(master, HOST.overworld.getBlockState(master));
        // Writes the live entity's data to a tag and reads it into the fresh one, which is the
        // same round trip a world save and load makes.
        loaded.loadWithComponents(be(master).saveWithoutMetadata(registries), registries);
        assertTrue(loaded.electric());
        assertEquals(1_000_000, loaded.energy().getEnergyStored());
    }
}
