/*
 * Drives PlantSim in DRIVEN mode at fixed driven values and checks core behaviour: the prompt drop
 * and slow period after a scram, a positive period on rod withdrawal, xenon build-up after
 * shutdown, the sign of boiling reactivity for the water and graphite configs, exact save/load
 * round trips and the high-flux trip. Each test builds its plant through plant(), and run()
 * advances in fixed 0.25 s steps.
 */
package com.example.goingnuclear.sim.engine;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlantSimTest {

    /** A driven plant held steady at power p, rated flow and pressure. */
    private static PlantSim plant(PlantConfig cfg, double p) {
        PlantSim m = new PlantSim(cfg);
        m.setMode(PlantSim.Mode.DRIVEN);
        m.setDriven(1, 1, 1, cfg.ratedPressure);
        m.startAtPower(p);
        return m;
    }

    private static void run(PlantSim m, double seconds) {
        // The step count is seconds/0.25 rounded, so run(m, 2) is 8 steps; a count of zero or less
        // runs nothing.
        for (long i = Math.round(seconds / 0.25); i > 0; i--) m.step(0.25);
    }

    @Test
    void scramDropsPowerAtOnceThenOnTheEightySecondPeriod() {
        PlantSim m = plant(PlantConfig.standard(), 1);
        m.manualTrip();
        run(m, 2);
        assertTrue(m.core.power() < 0.1, "prompt drop");
        run(m, 298);
        double p300 = m.core.power();
        run(m, 180);
        // Power falls, so the log ratio is negative and the period near -80 s; e.g. a fall by
        // e^(180/80) ≈ 9.5 over 180 s.
        assertEquals(-80, 180 / Math.log(m.core.power() / p300), 8);
    }

    @Test
    void withdrawingRodsGivesAPositiveStablePeriod() {
        PlantSim m = plant(PlantConfig.standard(), 1e-4);
        m.setRodTargets(0.9, 0);
        run(m, 10);
        double period = m.stablePeriodSeconds(), p = m.core.power();
        assertTrue(period > 10 && period < 1000, "period " + period);
        // A rise of over 1.5 in 60 s needs a period below 60/ln 1.5 ≈ 148 s if it held steady,
        // tighter than the 1000 s bound above.
        run(m, 60);
        assertTrue(m.core.power() > 1.5 * p);
    }

    @Test
    void xenonBuildsAfterAShutdown() {
        PlantSim m = plant(PlantConfig.standard(), 1);
        double xe = m.core.meanXenon();
        m.manualTrip();
        // 4 × 3600 game seconds divided by timeCompression gives the seconds to step; at a
        // compression of 960 that would be 15 s.
        run(m, 4 * 3600 / m.cfg.timeCompression);
        assertTrue(m.core.meanXenon() > 1.3 * xe);
    }

    @Test
    void graphiteGainsReactivityOnBoilingWhereWaterLosesIt() {
        assertTrue(boilingReactivity(PlantConfig.standard()) < -0.1);
        assertTrue(boilingReactivity(PlantConfig.graphite()) > 0.1);
    }

    /** Reactivity change when the pressure drops until the coolant boils. */
    private static double boilingReactivity(PlantConfig cfg) {
        PlantSim m = plant(cfg, 0.3);
        // Protection is off so a trip cannot change reactivity during the measured step.
        m.setProtectionEnabled(false);
        double before = m.snapshot().reactivityDollars();
        // Dropping the driven pressure to 65 must make the coolant boil within one step, as the
        // void assert requires.
        m.setDriven(1, 1, 1, 65);
        m.step(0.25);
        assertTrue(m.snapshot().voidPercent() > 1);
        return m.snapshot().reactivityDollars() - before;
    }

    @Test
    void saveAndLoadGiveBackTheSameState() {
        PlantSim a = plant(PlantConfig.standard(), 0.8);
        a.setRodTargets(0.3, 0);
        run(a, 20);
        PlantSim b = new PlantSim(PlantConfig.standard());
        b.load(a.save());
        // Snapshots are compared with equals both right after load and after one more step, so
        // every piece of state that affects the next step must be in the save, not only what the
        // snapshot shows.
        assertEquals(a.snapshot(), b.snapshot());
        a.step(0.25);
        b.step(0.25);
        assertEquals(a.snapshot(), b.snapshot());
    }

    @Test
    void highFluxTripsOnlyWithProtectionOn() {
        for (boolean on : new boolean[]{true, false}) {
            PlantSim m = plant(PlantConfig.standard(), 1);
            m.setProtectionEnabled(on);
            m.core.setBonusReactivity(0.4);
            run(m, 60);
            PlantSnapshot s = m.snapshot();
            if (on) {
                // Bit 1 of tripMask marks the high-flux trip; with protection off the same
                // condition may show only in bit 1 of alarms while power climbs above 1.09.
                assertTrue((s.tripMask() & 1) != 0 && s.power() < 0.1);
            } else {
                assertTrue(s.tripMask() == 0 && (s.alarms() & 1) != 0 && s.power() > 1.09);
            }
        }
    }
}
