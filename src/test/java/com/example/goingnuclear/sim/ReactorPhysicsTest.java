/*
 * Checks the kinetics helpers against one another: the inhour equation turned back into a period,
 * kEff from a reactivity in dollars, the Way-Wigner decay-heat curve fed by a History that counts
 * operating and shutdown time, and the readout built from a tripped PlantSim. The six
 * delayed-neutron groups and the generation time are fixed data shared by all three tests. The
 * readout test also writes the readout into a flat float array with PhysicsExt.write and reads the
 * xenon forecast and operating time back out, so it pins the array layout both sides use.
 */
package com.example.goingnuclear.sim;

import com.example.goingnuclear.reactor.PhysicsExt;
import com.example.goingnuclear.sim.engine.OperatorCalc;
import com.example.goingnuclear.sim.engine.PhysicsReadout;
import com.example.goingnuclear.sim.engine.PlantConfig;
import com.example.goingnuclear.sim.engine.PlantSim;
import com.example.goingnuclear.sim.engine.ReactorPhysics;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ReactorPhysicsTest {

    /**
     * The six group fractions sum to 0.006502, which is why kEff is checked against 0.0065 per
     * dollar below.
     */
    private static final double[] BETA = {0.000215, 0.001424, 0.001274, 0.002568, 0.000748, 0.000273};
    /**
     * The smallest constant, 0.0124, sets the slowest tail: -1/0.0124 ≈ -80.6 s, the period
     * expected for a deep negative reactivity.
     */
    private static final double[] LAMBDA = {0.0124, 0.0305, 0.111, 0.301, 1.14, 3.01};
    private static final double GEN = 2.0e-5;

    @Test
    void inhourReactivityGivesBackItsPeriodAndK() {
        // Both signs are covered, from a slow negative rate up to 2 per second, a 0.5 s period.
        for (double omega : new double[] {-0.012, -0.005, 0.001, 0.1, 2.0}) {
            double rho = ReactorPhysics.inhourRho(omega, BETA, LAMBDA, GEN);
            // The tolerance scales with 1/|omega|, so it is relative: for omega -0.012 the
            // expected period is -83.3 s and the tolerance 8.3e-5 s.
            assertEquals(1 / omega, ReactorPhysics.periodSeconds(rho, BETA, LAMBDA, GEN), 1e-6 / Math.abs(omega));
            double k = ReactorPhysics.kEff(rho, 0.0065);
            // (k - 1)/k is reactivity in absolute units, so this checks dollars times 0.0065; e.g.
            // 0.4 dollars gives 0.0026 and k = 1/(1 - 0.0026) ≈ 1.0026.
            assertEquals(rho * 0.0065, (k - 1) / k, 1e-12);
        }
        // A 10 s period needs about a third of a dollar; a deep negative one tends to the 80 s tail.
        assertEquals(0.40, OperatorCalc.maxReactivityForPeriod(10, BETA, LAMBDA, GEN), 0.02);
        // At -30 dollars only the slowest group is left, so the period tends to -1/0.0124 ≈ -80.6
        // s.
        assertEquals(-80.6, OperatorCalc.period(-30, BETA, LAMBDA, GEN), 1.0);
        // At 1.2 dollars, past one dollar, the calculator is expected to give 0 rather than a
        // period.
        assertEquals(0, OperatorCalc.period(1.2, BETA, LAMBDA, GEN));
    }

    @Test
    void decayHeatFollowsWayWignerOnTheShutdownClock() {
        // 131,500 steps of 0.25 s compressed 960-fold are 131,500 × 240 = 31.56 million s of
        // operating time, about a year.
        ReactorPhysics.History h = new ReactorPhysics.History();
        // A year at full power (compression 960: 240 s a step), then a trip and one real hour.
        for (int i = 0; i < 131_500; i++) h.step(0.25, 1.0, 960);
        // The drop to 0.06 is the trip: after this single step History must no longer report
        // running.
        h.step(0.25, 0.06, 960);
        assertFalse(h.running);
        // 14 more steps plus the trip step make 15 × 240 = 3600 s, which is why sinceShutdown is
        // exactly one hour.
        for (int i = 0; i < 14; i++) h.step(0.25, 0.01, 960);
        assertEquals(3600, h.sinceShutdown, 1e-6);
        // About 1 % of the power an hour after a year at power.
        assertEquals(0.0101, h.p0 * ReactorPhysics.wayWigner(h.sinceShutdown, h.operatingSeconds), 0.0002);
        // The desk calculator's decayHeat at power 1 must match the engine's wayWigner to 1e-12.
        assertEquals(OperatorCalc.decayHeat(1, h.operatingSeconds),
                ReactorPhysics.wayWigner(3600, h.operatingSeconds), 1e-12);
    }

    @Test
    void readoutAfterATripForecastsTheXenonPeakOnTheDesk() {
        PlantSim plant = new PlantSim(PlantConfig.standard());
        plant.setMode(PlantSim.Mode.DRIVEN);
        // The fourth argument is the pressure, as in PlantSimTest, which passes ratedPressure
        // there.
        plant.setDriven(1, 1, 1, 155);
        plant.startAtPower(1.0);
        ReactorPhysics.History h = new ReactorPhysics.History();
        // 400 steps of 0.25 s: the trip comes at step 240, 60 s in, leaving 40 s of shutdown
        // before the readout.
        for (int i = 0; i < 400; i++) {
            if (i == 240) plant.manualTrip();
            plant.step(0.25);
            // History is fed the plant's own power and time compression each step, so its shutdown
            // clock starts at the plant's trip.
            h.step(0.25, plant.core.power(), plant.cfg.timeCompression);
        }
        PhysicsReadout r = ReactorPhysics.analyze(plant, plant.snapshot(), h);
        assertTrue(r.wayWigner >= 0 && r.sinceShutdown > 0, "shutdown clock not started");
        // About 40 s after the trip the period must already lie between -90 and -75 s, near the
        // slowest group's tail.
        assertTrue(r.periodSeconds < -75 && r.periodSeconds > -90, "period " + r.periodSeconds);
        // Iodine keeps making xenon: a deeper pit some hours on, then it decays away.
        assertTrue(r.peakHours > 3 && r.peakHours < 15, "peak at " + r.peakHours);
        // The peak must lie at least 0.5 below the value at index 0, and index 31 must have risen
        // back above the peak.
        assertTrue(r.peakWorth < r.xenonWorth[0] - 0.5 && r.xenonWorth[31] > r.peakWorth);
        // 319 floats is the size handed to PhysicsExt.write; the asserts then read the xenon curve
        // at offset 101 with 32 entries and the operating time at index 91.
        float[] e = new float[319];
        PhysicsExt.write(e, r);
        // Given the peak time, xenonAfter on the flat array must return within 0.05 of the
        // readout's peakWorth.
        assertEquals(r.peakWorth, OperatorCalc.xenonAfter(e, 101, 32, r.peakHours, 48), 0.05);
        assertEquals(r.operatingSeconds, e[91], 1);
    }
}
