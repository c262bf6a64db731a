package com.example.goingnuclear.sim;

import com.example.goingnuclear.sim.engine.SimpleCore;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SimpleCoreTest {

    private static final double DT = 0.25;

    /** Steps the core for the given seconds and returns the largest log-rate seen. */
    private static double run(SimpleCore c, double target, boolean scram, double seconds) {
        // A start of -1 means a run whose every omega is below -1 reports -1.
        double maxOmega = -1;
        // Steps are rounded to whole DT, so 250 - DT after one DT step lands exactly on 250 s.
        for (int i = 0; i < Math.round(seconds / DT); i++) {
            // The 8.0 matches the 3 * 8.0 settle time in the rod test.
            c.step(target, scram, true, 8.0, DT);
            maxOmega = Math.max(maxOmega, c.omega());
        }
        return maxOmega;
    }

    @Test
    void scramDropsPowerAtOnceThenOnAnEightySecondPeriod() {
        SimpleCore c = new SimpleCore();
        c.startAt(1.0);
        run(c, 1.0, true, DT);
        assertTrue(c.power() < 0.15, "prompt drop: " + c.power());
        // Once the shorter-lived groups have gone, the longest one (T½ 55.7 s) sets the period.
        run(c, 0, true, 250 - DT);
        double p250 = c.power();
        run(c, 0, true, 250);
        // Period = elapsed / ln(start / end) over the second 250 s window.
        assertEquals(80, 250 / Math.log(p250 / c.power()), 4);
    }

    @Test
    void powerFollowsTheRodsWithinTheResponseTimeAndNeverOnAShortPeriod() {
        SimpleCore c = new SimpleCore();
        c.startAt(0.5);
        run(c, 0.8, false, 3 * 8.0);
        assertEquals(0.8, c.power(), 0.04);
        // From the source level: the rise is held above a 10 s period and takes about two minutes.
        SimpleCore cold = new SimpleCore();
        double maxOmega = run(cold, 1.0, false, 100);
        assertTrue(cold.power() < 0.5, "too fast: " + cold.power());
        maxOmega = Math.max(maxOmega, run(cold, 1.0, false, 80));
        assertTrue(cold.power() > 0.9, "too slow: " + cold.power());
        // omega below 0.1 per second is a period above 10 s.
        assertTrue(maxOmega < 0.1, "period below 10 s: " + 1 / maxOmega);
    }

    @Test
    void loadRejectsAnEmptySaveAndRestoresAFullOne() {
        SimpleCore c = new SimpleCore();
        c.startAt(0.6);
        run(c, 0.3, false, 20);
        SimpleCore copy = new SimpleCore();
        // An empty save must be rejected rather than zero the state.
        assertFalse(copy.load(new double[0]));
        assertTrue(copy.load(c.save()));
        assertArrayEquals(c.save(), copy.save());
    }
}
