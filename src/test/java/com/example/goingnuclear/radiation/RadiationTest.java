/*
 * Checks the dose pipeline against the shared Bench host. Each test places a player at its own
 * coordinates, adds or removes sources, and calls ambient() to run one second and read the rate.
 * The player's attachments hold three readings: AMBIENT_USV is the measured rate, EFFECTIVE_USV is
 * the rate after armour, and DOSE_MSV is the accumulated dose. Tests remove what they placed
 * before asserting, and Bench.restore runs after each one.
 */
package com.example.goingnuclear.radiation;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.hazard.Bench;
import com.example.goingnuclear.reactor.Radiation;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;
import com.example.goingnuclear.world.Fallout;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The dose pipeline once a second: its sources, suits, creative, sickness and healing. */
class RadiationTest {
    /**
     * This is the host's overworld, shared with every other test that uses Bench.
     */
    private final ServerLevel level = Bench.HOST.overworld;

    @AfterEach
    void restore() {
        // Runs after every test, including failed ones, so each test begins from the state
        // Bench.restore sets up.
        Bench.restore();
    }

    /**
     * Twenty ticks make one second, which is one pass of the once-a-second pipeline, before the
     * ambient rate is read.
     */
    private static float ambient(ServerPlayer p) {
        Bench.ticks(20);
        return p.getData(RadiationAttachments.AMBIENT_USV.get());
    }

    @Test
    void everySourceAddsToTheRateAndTheDose() {
        BlockPos at = new BlockPos(5100, 0, 300);
        ServerPlayer p = Bench.player(at);
        // Before any source is added, the rate must be exactly 0.
        assertEquals(0f, ambient(p));
        // The body repairs 0.05 mSv/s, so it takes a few full stacks to build a dose.
        for (int slot = 5; slot < 9; slot++) p.getInventory().setItem(slot, new ItemStack(ModItems.RAW_URANIUM.get(), 64));
        // Four stacks of 64 raw uranium sit in slots 5 to 8.
        float carried = ambient(p);
        assertTrue(carried > 0);
        // The dose must already be positive after one second of carrying.
        float dose = p.getData(RadiationAttachments.DOSE_MSV.get());
        assertTrue(dose > 0, "dose " + dose);
        // The client's player gets the readings the HUD draws.
        assertEquals(carried, Minecraft.getInstance().player.getData(RadiationAttachments.AMBIENT_USV.get()));

        // Eight raw uranium are dropped as an entity two blocks east of the player's block.
        ItemEntity dropped = new ItemEntity(level, at.getX() + 2.5, 0, at.getZ() + 0.5, new ItemStack(ModItems.RAW_URANIUM.get(), 8));
        level.addFreshEntity(dropped);
        // The dropped items add to the carried rate rather than replacing it.
        float withDropped = ambient(p);
        assertTrue(withDropped > carried);

        // The ore goes three blocks west of the player.
        BlockPos ore = at.offset(-3, 0, 0);
        level.setBlock(ore, ModBlocks.URANIUM_ORE.get().defaultBlockState(), 3);
        // The ore's own block does not shield its emission: only air lies between.
        assertEquals(1.0, RadiationPhysics.transmission(level, net.minecraft.world.phys.Vec3.atCenterOf(ore), p.getEyePosition(),
                RadiationPhysics.RadiationType.GAMMA));
        // The block scan is cached for up to 60 ticks.
        Bench.ticks(40);
        // Forty ticks plus these twenty make 60, so this reading comes after the cached scan has
        // expired.
        float withOre = ambient(p);
        assertTrue(withOre > withDropped, withOre + " vs " + withDropped);

        // A block entity that is a radioactive source, by what it holds.
        BlockPos machine = at.offset(0, 0, 4);
        // The gas centrifuge goes four blocks south of the player.
        Bench.HOST.place(machine, ModBlocks.GAS_CENTRIFUGE.get());
        // Fills 1000 uranyl nitrate through the block's fluid capability, asked with a null side.
        level.getCapability(Capabilities.FluidHandler.BLOCK, machine, null)
                .fill(new FluidStack(ModFluids.URANYL_NITRATE.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        float withSource = ambient(p);
        // The sources are cleared before the assertions, so a failing assertion leaves none of
        // them in the shared world.
        level.setBlock(machine, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(ore, Blocks.AIR.defaultBlockState(), 3);
        dropped.discard();
        assertTrue(withSource > withOre, withSource + " vs " + withOre);
        // Taken together, all four sources must have raised the dose above the first reading.
        assertTrue(p.getData(RadiationAttachments.DOSE_MSV.get()) > dose);
    }

    @Test
    void falloutDosesUnderOpenSkyMoreThanSheltered() {
        // z -3000 keeps the fallout well away from the other sites.
        BlockPos at = new BlockPos(5100, 0, -3000);
        ServerPlayer p = Bench.player(at);
        // Releases fallout of 2500 at the player's position.
        Fallout.get(level).release(at, 2500);
        float open = ambient(p);
        // Stone two blocks up sits just over the player's head, so the sky is blocked.
        level.setBlock(at.above(2), Blocks.STONE.defaultBlockState(), 3);
        float sheltered = ambient(p);
        // The roof and the fallout within 400 are removed before asserting, so they stay out of
        // later tests.
        level.setBlock(at.above(2), Blocks.AIR.defaultBlockState(), 3);
        Fallout.get(level).clearAround(at.getX(), at.getZ(), 400);
        assertTrue(open > 0);
        // Shelter must cut the fallout rate to 20 % of the open-sky rate, within ±0.02; for
        // example, 5.0 open gives 1.0 sheltered.
        assertEquals(0.2, sheltered / open, 0.02);
    }

    @Test
    void aRunningReactorDosesThoseNearItWhenRadiationEffectsAreOn() {
        BlockPos at = new BlockPos(6800, 0, 300);
        // The player stands six blocks west and two blocks south of the reactor site.
        ServerPlayer p = Bench.player(at.offset(-6, 0, 2));
        // Sneaking while using the reactor creator on the block below the site's top face builds
        // the reactor.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.REACTOR_CREATOR.get()));
        p.setShiftKeyDown(true);
        Bench.HOST.useOn(at.below(), Direction.UP);
        p.setShiftKeyDown(false);
        // Fifteen seconds give the reactor time to run.
        Bench.ticks(300);
        assertFalse(Radiation.nearbyReactors(level, p.blockPosition(), 64).isEmpty());
        assertTrue(ambient(p) > 0);
        // With radiation effects off, the reading must fall to 0. The finally block turns effects
        // back on and removes every reactor within 64 blocks even if the assertion fails.
        Config.RADIATION_EFFECTS.set(false);
        try {
            assertEquals(0f, ambient(p));
        } finally {
            Config.RADIATION_EFFECTS.set(true);
            // The reactor is taken down so it stops ticking in later tests.
            for (var r : Radiation.nearbyReactors(level, at, 64)) level.removeBlock(r.getBlockPos(), false);
        }
        // No reactor may be left to tick in later tests.
        assertTrue(Radiation.nearbyReactors(level, at, 64).isEmpty());
    }

    @Test
    void suitsCutTheDoseButNotTheReadingAndCreativeReadsNothing() {
        ServerPlayer p = Bench.player(new BlockPos(5100, 0, 320));
        // Sixteen yellowcake in slot 5 are the only source.
        p.getInventory().setItem(5, new ItemStack(ModItems.YELLOWCAKE.get(), 16));
        ambient(p);
        float bare = p.getData(RadiationAttachments.EFFECTIVE_USV.get());
        // Without armour, the effective rate equals the ambient rate within 0.001.
        assertEquals(p.getData(RadiationAttachments.AMBIENT_USV.get()), bare, 1e-3);
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.LEAD_CHESTPLATE.get()));
        p.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.LEAD_LEGGINGS.get()));
        p.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.LEAD_BOOTS.get()));
        float reading = ambient(p);
        float suited = p.getData(RadiationAttachments.EFFECTIVE_USV.get());
        // The full suit leaves the reading within 0.1 % of the bare value.
        assertEquals(bare, reading, bare * 1e-3);
        // The full suit must cut the effective rate below 60 % of the bare rate.
        assertTrue(suited < bare * 0.6, suited + " of " + bare);
        // Alpha needs the hazmat helmet: without it the inhaled share passes in full.
        p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // With the helmet removed, the alpha protection factor is 0.
        assertEquals(0, RadiationHandler.alphaProtection(p));

        float dose = p.getData(RadiationAttachments.DOSE_MSV.get());
        // In creative, both rates read 0 while the stored dose stays exactly as it was.
        p.setGameMode(GameType.CREATIVE);
        assertEquals(0f, ambient(p));
        assertEquals(0f, p.getData(RadiationAttachments.EFFECTIVE_USV.get()));
        assertEquals(dose, p.getData(RadiationAttachments.DOSE_MSV.get()));
    }

    @Test
    void doseStagesBringSicknessAndStopHealing() {
        ServerPlayer p = Bench.player(new BlockPos(5100, 0, 340));
        // A dose of 150 mSv puts the player in the first sickness stage.
        p.setData(RadiationAttachments.DOSE_MSV.get(), 150f);
        Bench.ticks(20);
        // A second of repair (0.05 mSv) then of the 600 s half-life.
        assertEquals((150 - 0.05) * Math.pow(0.5, 1 / 600.0), p.getData(RadiationAttachments.DOSE_MSV.get()), 1e-3);
        // At this dose the player has confusion and weakness at amplifier 0, but no hunger.
        assertTrue(p.hasEffect(MobEffects.CONFUSION));
        assertEquals(0, p.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertFalse(p.hasEffect(MobEffects.HUNGER));
        p.setHealth(10);
        // Healing still works at this stage: 10 + 2 gives 12.
        p.heal(2);
        assertEquals(12, p.getHealth());

        // At 7000 mSv, weakness and wither rise to amplifier 1, hunger appears, and healing has no
        // effect.
        p.setData(RadiationAttachments.DOSE_MSV.get(), 7000f);
        Bench.ticks(20);
        assertEquals(1, p.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertTrue(p.hasEffect(MobEffects.HUNGER));
        assertEquals(1, p.getEffect(MobEffects.WITHER).getAmplifier());
        float hp = p.getHealth();
        p.heal(4);
        assertEquals(hp, p.getHealth());
    }
}
