/*
 * Each accident starts from a fuelled reactor with the player three blocks from its controller. A
 * bad value is written into the controller's saved state with saved(), a few ticks run, and the
 * state, shell, effects and entities are checked. Sites that may blast come from wide(), which
 * moves 64 blocks east on each call, while quiet cases use site() and clear(). back() restores the
 * disaster mode, the meltdown switch, the player's health and effects, and the player's position
 * after every test.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.example.goingnuclear.reactor.Plant.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 8: accidents. Each starts from a reactor whose chunk was saved in a bad way (the state read
 * from an edited save), then the server runs its steps.
 */
class AccidentTest {
    @AfterEach
    void back() {
        // Both settings are changed by meltdownInEachDisasterMode, so they are reset even when
        // that test fails.
        Config.DISASTER_MODE.set(Config.DISASTER_MODE.getDefault());
        Config.MELTDOWN_ENABLED.set(true);
        // Heals the player and sends them home for the next test.
        cure();
        home();
    }

    @Test
    void ruptureAndHydrogenBurnBlowTheOpenShell() {
        BlockPos o = wide();
        ReactorControllerBlockEntity c = near(o);
        // A temperature of 1100 triggers the primary circuit rupture.
        saved(c, "Temp", 1100f);
        ticks(5);
        assertEquals("Primary circuit rupture!", actionBar());
        assertTrue(c.snapshot().coolant() <= 150, "85 % of the vessel is lost: " + c.snapshot().coolant());
        // The steam blast is expected to have hurt the player standing three blocks away.
        assertTrue(HOST.player.getHealth() < HOST.player.getMaxHealth(), "the steam blast hurts the player nearby");
        // The player is healed before the second blast, so the first blast's damage does not carry
        // over.
        cure();

        BlockPos h = wide();
        ReactorControllerBlockEntity d = near(h);
        // A vessel a third full keeps the pressure under the rupture.
        saved(d, "Hydrogen", 80f, "Temp", 1550f, "Vessel", 300);
        ticks(5);
        // The open-shell burn wrecks the fuel, and the meltdown follows in the same step.
        assertEquals(0f, d.snapshot().hydrogen());
        assertEquals(ReactorState.MELTDOWN, d.getState());
        // Counts reactor parts in the 3 × 4 × 3 box from h to h + (2, 3, 2), which holds 36
        // positions; fewer than 35 means at least two are gone.
        int shell = 0;
        for (BlockPos p : BlockPos.betweenClosed(h, h.offset(2, 3, 2)))
            if (HOST.overworld.getBlockState(p).getBlock() instanceof ReactorPart) shell++;
        assertTrue(shell < 35, "the burn breaks the shell: " + shell + " parts left");
    }

    @Test
    void meltdownInEachDisasterMode() {
        // Each mode gets its own wide() site, so the craters never overlap.
        for (Config.DisasterMode mode : Config.DisasterMode.values()) {
            Config.DISASTER_MODE.set(mode);
            BlockPos o = wide();
            ReactorControllerBlockEntity c = near(o);
            saved(c, "Temp", 1850f);
            ticks(5);
            assertEquals(ReactorState.MELTDOWN, c.getState(), mode.name());
            // A meltdown leaves the reactor unassembled.
            assertFalse(c.isAssembled());
            // A poison cloud must appear within 12 blocks of the origin.
            assertFalse(HOST.overworld.getEntitiesOfClass(AreaEffectCloud.class, new net.minecraft.world.phys.AABB(o).inflate(12)).isEmpty(),
                    mode + ": the poison cloud");
            // The meltdown award must be granted.
            assertTrue(AssemblyTest.awarded("meltdown"));
        }
        // With meltdown disabled, 1850 is held at 1400 and the reactor stays assembled. site() is
        // used because no blast is expected.
        Config.MELTDOWN_ENABLED.set(false);
        BlockPos o = site();
        ReactorControllerBlockEntity c = near(o);
        saved(c, "Temp", 1850f);
        ticks(5);
        assertTrue(c.isAssembled() && c.getTemperature() == 1400f, "held hot but intact: " + c.getTemperature());
        clear(o, 3, 4, 3);
    }

    @Test
    void aSealedDomeHoldsTheMeltdownAndAnOpenOneDoesNot() {
        BlockPos o = site();
        ReactorControllerBlockEntity c = near(o);
        // A lead dome with one block of air around the reactor.
        for (int y = 0; y <= 5; y++) for (int x = -2; x <= 4; x++) for (int z = -2; z <= 4; z++)
            if (y == 5 || x == -2 || x == 4 || z == -2 || z == 4) put(o.offset(x, y, z), ModItems.LEAD_BLOCK.get());
        // Two hundred ticks give the controller time to measure the sealed dome.
        ticks(200);
        // The sealed dome reports 0.0 bar, and the containment award is granted.
        assertTrue(AssemblyTest.goggles(c).contains("Containment: 0.0 bar"), AssemblyTest.goggles(c));
        assertTrue(AssemblyTest.awarded("containment"));
        // Removing one wall block at (4, 1, 1) opens the dome, so containment reads None.
        HOST.overworld.removeBlock(o.offset(4, 1, 1), false);
        ticks(200);
        assertTrue(AssemblyTest.goggles(c).contains("Containment: None"), AssemblyTest.goggles(c));
        // The block is replaced, and the controller gets another 200 ticks before the meltdown.
        put(o.offset(4, 1, 1), ModItems.LEAD_BLOCK.get());
        ticks(200);
        saved(c, "Temp", 1850f);
        ticks(5);
        assertEquals(ReactorState.MELTDOWN, c.getState());
        // Inside the sealed dome, corium forms at (1, 1, 1) and no cloud appears within 12 blocks.
        assertTrue(HOST.overworld.getBlockState(o.offset(1, 1, 1)).is(ModBlocks.CORIUM.get()), "corium on the floor of the shell");
        assertTrue(HOST.overworld.getEntitiesOfClass(AreaEffectCloud.class, new net.minecraft.world.phys.AABB(o).inflate(12)).isEmpty());
    }

    @Test
    void aRadiatingReactorIrradiatesThePlayerNearby() {
        // Starts from home so the player's position is reset before near() moves them.
        home();
        BlockPos o = site();
        ReactorControllerBlockEntity c = near(o);
        // A radiation value of 70 must give weakness and poison within two seconds to a player
        // three blocks away.
        saved(c, "Radiation", 70f);
        ticks(40);
        assertTrue(HOST.player.hasEffect(MobEffects.WEAKNESS) && HOST.player.hasEffect(MobEffects.POISON),
                HOST.player.getActiveEffects().toString());
        cure();
        home();
        // Moving the player 30 blocks north of the origin puts them out of range, so no weakness
        // follows.
        HOST.player.setPos(o.getX() + 0.5, 0, o.getZ() - 30);
        saved(c, "Radiation", 70f);
        ticks(40);
        assertFalse(HOST.player.hasEffect(MobEffects.WEAKNESS), "out of range");
        clear(o, 3, 4, 3);
    }

    /**
     * The counter is shared by every test in the class and only grows, so each blast site is new.
     */
    private static int blasts;

    /** A site for a blast, 64 blocks from the others, so that its crater reaches no other build. */
    private static BlockPos wide() {
        // The post-increment means the first call gives x 1000 and the next gives 1064.
        return new BlockPos(1000 + 64 * blasts++, 0, 400);
    }

    private static void cure() {
        // Removes the effects these tests cause and restores full health.
        for (var e : java.util.List.of(MobEffects.WEAKNESS, MobEffects.POISON, MobEffects.WITHER)) HOST.player.removeEffect(e);
        HOST.player.setHealth(HOST.player.getMaxHealth());
    }

    /** A fuelled reactor with the player three blocks from its controller. */
    private static ReactorControllerBlockEntity near(BlockPos o) {
        // The player is placed at x + 1.5 and z − 3 from the origin, three blocks from the
        // controller.
        ReactorControllerBlockEntity c = ScramTest.fuelled(o);
        HOST.player.setPos(o.getX() + 1.5, 0, o.getZ() - 3);
        return c;
    }

}
