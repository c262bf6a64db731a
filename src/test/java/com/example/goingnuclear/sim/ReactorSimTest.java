/*
 * Runs ReactorSim with the default SimConfig: steady rated power, a scram that brings power below
 * 5 % and reactivity below -5 within 10 s, and commanded shutdown-rod position surviving a save
 * and load.
 */
package com.example.goingnuclear.sim;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ReactorSimTest {

    @Test
    void defaultConfigHoldsRatedPowerUntilAScramShutsItDown() {
        ReactorSim sim = new ReactorSim(new SimConfig());
        sim.startAtRatedPower(1.0);
        double rods = sim.rodRegulating();
        assertTrue(rods > 0.1 && rods < 0.9, "critical rods at " + rods);
        // A minute of stepping must hold thermal power within 3 % of rated with no damage stage.
        sim.step(60);
        assertEquals(1.0, sim.thermalPower(), 0.03);
        assertEquals(DamageStage.NORMAL, sim.damageStage());
        sim.setScram(true);
        sim.step(10);
        assertTrue(sim.power() < 0.05, "power after scram " + sim.power());
        assertTrue(sim.reactivity() < -5, "shutdown margin " + sim.reactivity());
    }

    @Test
    void shutdownRodsCommandedInStayInAfterASaveAndLoad() {
        ReactorSim sim = new ReactorSim(new SimConfig());
        sim.startAtRatedPower(1.0);
        sim.setShutdownTarget(1);
        sim.step(120);
        assertEquals(1.0, sim.rodShutdown());
        ReactorSim loaded = new ReactorSim(new SimConfig());
        loaded.load(sim.save());
        // Stepping the loaded copy checks that the commanded target came back too, not only the
        // rod position.
        loaded.step(10);
        assertEquals(1.0, loaded.rodShutdown());
    }
}
