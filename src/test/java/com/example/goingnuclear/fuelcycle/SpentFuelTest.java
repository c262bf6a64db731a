/*
 * Sets up once, for all the tests, a spent fuel pool with a dry cask and three reprocessing plants
 * beside it. The plant to the west has acid and turns at 256 rpm, the northern one turns fast but
 * has no acid, and the southern one has acid but turns at 63 rpm. 2000 mB of fresh spent fuel
 * solution is pushed into the pool, and the setup ticks 11,900 then 700 more. Before the last 700
 * ticks it records how much the cask held, to show that hot fuel stays in the pool. The tests read
 * the shared state left by that setup: the split among the four sinks, the working plant's
 * outputs, and the two idle plants' statuses. They also seal, break and re-place the cask, and use
 * their own fresh blocks for hot feed, an empty cask and a broken pool.
 */
package com.example.goingnuclear.fuelcycle;

import static com.example.goingnuclear.machine.Rig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Spent fuel from the reactor: the pool cools it and hands it to the dry cask and the reprocessing
 * plant beside it. The fuel cools for ten minutes of game time once, for every test here.
 */
class SpentFuelTest {
    /**
     * The cask and the three plants are the pool's four horizontal neighbours, so the pool has
     * exactly four sinks to share its fuel among.
     */
    static final BlockPos POOL = new BlockPos(3200, 0, 0), CASK = POOL.east(), PLANT = POOL.west(),
            DRY_PLANT = POOL.north(), SLOW_PLANT = POOL.south();
    /**
     * Stays -1 until the setup records the cask's amount. A test reading -1 would mean the setup
     * had not run.
     */
    static int caskBeforeCooled = -1;

    @BeforeAll
    static void coolAChargeOfSpentFuel() {
        HOST.place(POOL, ModItems.SPENT_FUEL_POOL);
        HOST.place(CASK, ModItems.DRY_CASK);
        HOST.place(PLANT, ModItems.REPROCESSING_PLANT);
        ((KineticBlockEntity) HOST.overworld.getBlockEntity(PLANT)).setSpeed(256);
        // The working plant gets 1000 mB of acid, of which 250 mB is used later.
        assertEquals(1000, pipeIn(PLANT, Direction.UP, ModFluids.NITRIC_ACID.get(), 1000));
        // Two more plants: one without acid, one turning too slowly.
        HOST.place(DRY_PLANT, ModItems.REPROCESSING_PLANT);
        ((KineticBlockEntity) HOST.overworld.getBlockEntity(DRY_PLANT)).setSpeed(256);
        HOST.place(SLOW_PLANT, ModItems.REPROCESSING_PLANT);
        ((KineticBlockEntity) HOST.overworld.getBlockEntity(SLOW_PLANT)).setSpeed(63);
        // The slow plant also gets acid, so turning too slowly is the only thing that stops it.
        pipeIn(SLOW_PLANT, Direction.UP, ModFluids.NITRIC_ACID.get(), 1000);
        // What the reactor's WASTE port pushes into the pool: fresh, hot fuel.
        assertEquals(2000, pipeIn(POOL, Direction.NORTH, ModFluids.SPENT_FUEL_SOLUTION.get(), 2000));
        // Two short half-lives (6000 ticks each) cool it below the plant's limit.
        ticks(11_900);
        // Taken at tick 11,900, just before the 12,000 ticks of two 6000-tick half-lives have
        // passed.
        caskBeforeCooled = cask().store.tank.getFluidAmount();
        // The extra 700 ticks bring the total to 12,600, past the cooling point, so the pool hands
        // the fuel on.
        ticks(700);
    }

    static DryCaskBlockEntity cask() {
        // Looks the block entity up again on every call, because breaking and re-placing the cask
        // replaces it.
        return (DryCaskBlockEntity) HOST.overworld.getBlockEntity(CASK);
    }

    static int drain(BlockPos pos, Fluid fluid) {
        // Asks for up to 4000 mB, more than any tank here holds, so the return value is everything
        // of that fluid that could be drained.
        return handler(pos, Direction.UP).drain(new FluidStack(fluid, 4000), IFluidHandler.FluidAction.EXECUTE).getAmount();
    }

    @Test
    void poolHandsOnlyCooledFuelToTheSinksBesideIt() {
        assertEquals(0, caskBeforeCooled, "hot fuel stays in the pool");
        // 2000 mB shared among four sinks.
        assertEquals(500, cask().store.tank.getFluidAmount());
        // The pool's own tank is empty once the fuel has been handed on.
        assertEquals(0, handler(POOL, Direction.UP).getFluidInTank(0).getAmount());
        assertEquals(0, drain(POOL, ModFluids.SPENT_FUEL_SOLUTION.get()), "the pool hands out, nobody drains it");
    }

    @Test
    void plantSplitsCooledFeedIntoUraniumPlutoniumAndWaste() {
        // 500 mB of feed with 250 mB of acid: 80 % uranyl nitrate, 6 % plutonium, 14 % waste.
        assertEquals(400, drain(PLANT, ModFluids.URANYL_NITRATE.get()), 1);
        assertEquals(30, drain(PLANT, ModFluids.PLUTONIUM_NITRATE.get()), 1);
        assertEquals(70, drain(PLANT, ModFluids.HIGH_LEVEL_WASTE.get()), 1);
        // Tank 1 holds the acid: 1000 - 250 = 750 mB.
        assertEquals(750, handler(PLANT, Direction.UP).getFluidInTank(1).getAmount(), "acid left");
    }

    @Test
    void plantWithoutAcidOrBelow64RpmWaits() {
        for (BlockPos plant : new BlockPos[] {DRY_PLANT, SLOW_PLANT}) {
            // Each idle plant still holds its full 500 mB share of feed, none of it processed.
            assertEquals(500, handler(plant, Direction.UP).getFluidInTank(0).getAmount());
            assertEquals(0, drain(plant, ModFluids.URANYL_NITRATE.get()));
        }
        assertEquals(ReprocessingPlantBlockEntity.Status.NO_ACID, ((ReprocessingPlantBlockEntity) HOST.overworld.getBlockEntity(DRY_PLANT)).status());
        assertEquals(ReprocessingPlantBlockEntity.Status.SLOW, ((ReprocessingPlantBlockEntity) HOST.overworld.getBlockEntity(SLOW_PLANT)).status());
    }

    @Test
    void hotFeedWaitsInThePlant() {
        // A separate plant, not beside the pool, so only the feed pushed straight into it reaches
        // it.
        BlockPos plant = new BlockPos(3210, 0, 0);
        HOST.place(plant, ModItems.REPROCESSING_PLANT);
        ReprocessingPlantBlockEntity be = (ReprocessingPlantBlockEntity) HOST.overworld.getBlockEntity(plant);
        be.setSpeed(256);
        pipeIn(plant, Direction.UP, ModFluids.NITRIC_ACID.get(), 1000);
        // This feed is pushed in fresh, without the cooling time the pool's fuel had.
        assertEquals(500, pipeIn(plant, Direction.UP, ModFluids.SPENT_FUEL_SOLUTION.get(), 500));
        ticks(40);
        assertEquals(ReprocessingPlantBlockEntity.Status.TOO_HOT, be.status());
        // The hot feed stays in tank 0 untouched after two seconds.
        assertEquals(500, handler(plant, Direction.UP).getFluidInTank(0).getAmount());
    }

    @Test
    void sealedCaskShieldsAndKeepsItsContentsWhenBrokenAndPlacedAgain() {
        // 500 of 8000 mB reads 2 on a comparator.
        assertEquals(2, HOST.overworld.getBlockState(CASK).getAnalogOutputSignal(HOST.overworld, CASK));
        // The activity before sealing is the reference for the 5 % check below.
        double open = cask().emission().activityBq();
        // Survival mode is set so that breaking the cask drops it as an item.
        HOST.player.setGameMode(GameType.SURVIVAL);
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Sneaking with an empty hand is the sealing action, and the shift key is released right
        // after.
        HOST.player.setShiftKeyDown(true);
        HOST.useOn(CASK, Direction.UP);
        HOST.player.setShiftKeyDown(false);
        assertTrue(HOST.overworld.getBlockState(CASK).getValue(DryCaskBlock.SEALED));
        // Sealing cuts the cask's activity to 5 % of the open value, within 0.001.
        assertEquals(0.05, cask().emission().activityBq() / open, 1e-3);
        // A sealed cask reports no free space, so it accepts no more fuel.
        assertEquals(0, cask().freeSpace());

        HOST.breakBlock(CASK);
        assertTrue(HOST.overworld.getBlockState(CASK).isAir());
        // Takes the first item entity within one block of the cask's position.
        ItemEntity drop = HOST.overworld.getEntitiesOfClass(ItemEntity.class, new AABB(CASK).inflate(1)).get(0);
        ItemStack stack = drop.getItem().copy();
        // The dropped entity is discarded once its stack is copied, so it is not picked up or
        // counted again.
        drop.discard();
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Using the stack on the top of the block below places the cask back at `CASK`.
        HOST.useOn(CASK.below(), Direction.UP);
        assertTrue(HOST.overworld.getBlockState(CASK).is(ModBlocks.DRY_CASK.get()));
        assertTrue(HOST.overworld.getBlockState(CASK).getValue(DryCaskBlock.SEALED));
        assertTrue(cask().sealed());
        // The re-placed cask still holds the 500 mB it had before it was broken, carried over by
        // the item.
        assertEquals(500, cask().store.tank.getFluidAmount());
    }

    @Test
    void anEmptyCaskWillNotSealAndABrokenPoolSpillsItsFuel() {
        // Both blocks are placed away from the shared pool's setup, 20 blocks apart from each
        // other.
        BlockPos cask = new BlockPos(3220, 0, 0), pool = new BlockPos(3220, 0, 20);
        HOST.place(cask, ModItems.DRY_CASK);
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        HOST.player.setShiftKeyDown(true);
        // The same sneaking use that seals a filled cask, tried here on an empty one.
        HOST.useOn(cask, Direction.UP);
        HOST.player.setShiftKeyDown(false);
        assertFalse(HOST.overworld.getBlockState(cask).getValue(DryCaskBlock.SEALED));
        assertEquals("The cask is empty", HOST.player.getActionBar().getString());

        HOST.place(pool, ModItems.SPENT_FUEL_POOL);
        pipeIn(pool, Direction.UP, ModFluids.SPENT_FUEL_SOLUTION.get(), 1000);
        // Breaking a pool that holds 1000 mB must leave contamination in the surrounding 13 × 5 ×
        // 13 box.
        HOST.breakBlock(pool);
        int patches = 0;
        for (BlockPos p : BlockPos.betweenClosed(pool.offset(-6, -2, -6), pool.offset(6, 2, 6)))
            if (HOST.overworld.getBlockState(p).is(ModBlocks.CONTAMINATION.get())) patches++;
        assertTrue(patches > 0);
    }
}
