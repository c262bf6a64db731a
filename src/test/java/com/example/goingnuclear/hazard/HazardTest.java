/*
 * Exercises contamination patches, corium, reactor debris and passive steam condensation in Create
 * fluid tanks around x 5300, each test in its own z row of the shared overworld. Each test sets
 * blocks directly, ticks the server, then checks block states, player effects, radiation
 * attachments or tank contents. The debris test also calls the block's client-side animation on
 * the client level to see which particles it spawns. The condensation test changes a global config
 * flag and Create's boiler heater registry, and undoes both in a finally block so other tests see
 * the defaults. The player is restored after every test.
 */
package com.example.goingnuclear.hazard;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.api.boiler.BoilerHeater;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Spills, corium, debris and steam condensation as the world runs them. */
class HazardTest {
    private final ServerLevel level = Bench.HOST.overworld;

    @AfterEach
    void restore() {
        Bench.restore();
    }

    /**
     * Scans a (2r+1) by (2r+1) area from 4 below to 2 above c; each hit is made immutable because
     * betweenClosed hands out one mutable position that it changes as it iterates.
     */
    private List<BlockPos> patchesAround(BlockPos c, int r) {
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -4, -r), c.offset(r, 2, r)))
            if (level.getBlockState(p).is(ModBlocks.CONTAMINATION.get())) found.add(p.immutable());
        return found;
    }

    @Test
    void spillPoisonsWhoStandsInItAndWaterWashesItAway() {
        BlockPos c = new BlockPos(5300, 0, 300);
        Contamination.spill(level, c, 100);
        assertTrue(patchesAround(c, 6).isEmpty(), "a trace amount makes no patch");
        Contamination.spill(level, c, 1000);
        List<BlockPos> patches = patchesAround(c, 6);
        assertFalse(patches.isEmpty());
        // The 1000 spill may cover at most 8 positions in the 13 by 13 area scanned.
        assertTrue(patches.size() <= 8);
        // Every patch must sit at y 0, the ground level of c, rather than floating or sunk.
        for (BlockPos p : patches) assertEquals(0, p.getY(), "rests on the ground");

        BlockPos patch = patches.get(0);
        // The player stands in the first patch found; 20 ticks is one second of game time for the
        // effects to apply.
        ServerPlayer p = Bench.player(patch);
        Bench.ticks(20);
        assertTrue(p.hasEffect(MobEffects.POISON));
        assertTrue(p.hasEffect(MobEffects.WEAKNESS));

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        // The water bucket is used on the top face of each patch in turn, and all of them must be
        // gone afterwards.
        for (BlockPos q : patches) Bench.HOST.useOn(q, Direction.UP);
        assertTrue(patchesAround(c, 6).isEmpty());
        assertTrue(p.getMainHandItem().is(Items.WATER_BUCKET), "the bucket is not emptied");
    }

    @Test
    void patchGoesWithItsSupport() {
        BlockPos c = new BlockPos(5300, 0, 340);
        level.setBlock(c, ModBlocks.CONTAMINATION.get().defaultBlockState(), 3);
        level.setBlock(c.below(), Blocks.AIR.defaultBlockState(), 3);
        assertTrue(level.getBlockState(c).isAir());
        level.setBlock(c.below(), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
    }

    @Test
    void coriumMeltsDownToItsDepthAndBurnsWhoIsInside() {
        BlockPos top = new BlockPos(5300, 0, 380);
        level.setBlock(top, ModBlocks.CORIUM.get().defaultBlockState(), 3);
        ServerPlayer p = Bench.player(top);
        // Two ticks inside the corium are enough to set the player alight and hurt it.
        Bench.ticks(2);
        assertTrue(p.isOnFire());
        assertTrue(p.getHealth() < p.getMaxHealth());
        // Moves the player away before the long wait, so the melt is not run with someone standing
        // inside it.
        Bench.restore();
        // 12 * 16 = 192 ticks of waiting for the melt to finish.
        Bench.ticks(12 * 16);
        // Every layer from the top down to MAX_AGE blocks below, MAX_AGE + 1 layers in all, must
        // be cooled corium, and the one below that must not.
        for (int d = 0; d <= CoriumBlock.MAX_AGE; d++)
            assertTrue(level.getBlockState(top.below(d)).is(ModBlocks.COOLED_CORIUM.get()), "depth " + d);
        assertFalse(level.getBlockState(top.below(CoriumBlock.MAX_AGE + 1)).is(ModBlocks.COOLED_CORIUM.get()));
    }

    @Test
    void debrisSmokesOnTheClientAndIrradiates() {
        BlockPos at = new BlockPos(5300, 0, 420);
        // Two blocks east of where the debris goes.
        ServerPlayer p = Bench.player(at.offset(2, 0, 0));
        level.setBlock(at, ModBlocks.REACTOR_DEBRIS.get().defaultBlockState(), 3);
        Bench.ticks(20);
        // The rate is read before the debris is removed, and the debris is removed before the
        // assertion, so a failing check still takes the source out of the shared world.
        float rate = p.getData(RadiationAttachments.AMBIENT_USV.get());
        level.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
        assertTrue(rate > 0);

        ClientLevel client = Minecraft.getInstance().level;
        BlockState debris = ModBlocks.REACTOR_DEBRIS.get().defaultBlockState();
        // Emptied first, so the checks below see only the particles these calls add.
        client.particles.clear();
        // 200 calls with the client's random give both particle kinds many chances to appear.
        for (int i = 0; i < 200; i++) debris.getBlock().animateTick(debris, client, at, client.random);
        assertTrue(client.particles.contains(ParticleTypes.SMOKE));
        assertTrue(client.particles.contains(ParticleTypes.SMALL_FLAME));
    }

    private FluidTankBlockEntity steamTank(BlockPos at, int mb) {
        // The tank is placed through the host, and EXECUTE makes the fill real rather than
        // simulated.
        Bench.HOST.place(at, AllBlocks.FLUID_TANK.get());
        FluidTankBlockEntity tank = (FluidTankBlockEntity) level.getBlockEntity(at);
        tank.getTankInventory().fill(new FluidStack(ModFluids.STEAM.get(), mb), IFluidHandler.FluidAction.EXECUTE);
        return tank;
    }

    @Test
    void condensationIsOffByDefaultAndWhenOnTurnsSteamToWaterOnceTheSteamIsGone() {
        BlockPos at = new BlockPos(5300, 0, 460);
        Bench.player(at.offset(3, 0, 0));
        FluidTankBlockEntity tank = steamTank(at, 50);
        // A second tank holds 1000 mB with ice against its east face.
        BlockPos iced = at.offset(6, 0, 0);
        FluidTankBlockEntity cold = steamTank(iced, 1000);
        level.setBlock(iced.east(), Blocks.ICE.defaultBlockState(), 3);
        BlockPos warm = at.offset(-6, 0, 0);
        // Makes netherite a boiler heater returning 1 for any level, position and state, so the
        // block under the third tank heats it.
        BoilerHeater.REGISTRY.put(Blocks.NETHERITE_BLOCK, (l, p, s) -> 1);
        level.setBlock(warm.below(), Blocks.NETHERITE_BLOCK.defaultBlockState(), 3);
        FluidTankBlockEntity heated = steamTank(warm, 50);

        assertFalse(Config.PASSIVE_CONDENSATION.get());
        Bench.ticks(40);
        // With condensation off, 40 ticks leave the 50 mB of steam untouched.
        assertEquals(50, tank.getTankInventory().getFluidAmount());

        Config.PASSIVE_CONDENSATION.set(true);
        try {
            Bench.ticks(20);
            // 20 mB a second for a one-block tank; the water waits until no steam is left.
            assertEquals(30, tank.getTankInventory().getFluidAmount());
            // The iced tank loses 140 mB in that second: the 20 any one-block tank loses plus 120
            // from the ice.
            assertEquals(1000 - 140, cold.getTankInventory().getFluidAmount(), "ice adds 120 mB a second");
            // The 30 mB still left as steam is gone after 1.5 s at 20 mB/s, well inside these 40
            // ticks; the 50 mB of water then shows one water per steam.
            Bench.ticks(40);
            assertTrue(tank.getTankInventory().getFluid().is(Fluids.WATER));
            assertEquals(50, tank.getTankInventory().getFluidAmount());
            assertEquals(50, heated.getTankInventory().getFluidAmount(), "a heated tank keeps its steam");
        } finally {
            // Runs even when an assertion fails, so the default flag and registry return for later
            // tests.
            Config.PASSIVE_CONDENSATION.set(false);
            BoilerHeater.REGISTRY.remove(Blocks.NETHERITE_BLOCK);
        }
    }
}
