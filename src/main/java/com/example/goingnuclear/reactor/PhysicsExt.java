package com.example.goingnuclear.reactor;

import com.example.goingnuclear.sim.engine.CoreLayout;
import com.example.goingnuclear.sim.engine.PhysicsReadout;

/**
 * Lays the physics readout (e[48..132]) and the core layout (e[144..318]) into the ext block
 * that the control and physics desks read.
 */
public final class PhysicsExt {

    private PhysicsExt() {}

    public static void write(float[] e, PhysicsReadout r) {
        // These fourteen values fill e[48..61]; prompt is stored as 1 or 0.
        double[] head = {r.rhoPcm, r.periodSeconds, r.startupRate, r.kEff, r.multiplication, r.prompt ? 1 : 0,
                r.shutdownMargin, r.criticalPosition, r.alphaDoppler, r.alphaModerator, r.alphaVoid, r.alphaBoron,
                r.beta, r.genTime};
        for (int i = 0; i < head.length; i++) e[48 + i] = (float) head[i];
        // The six delayed-group shares fill e[62..67]; e[70..72] and e[79] are not written here.
        for (int i = 0; i < 6; i++) e[62 + i] = (float) r.groupShare[i];
        e[68] = (float) r.thermalMW;
        e[69] = (float) r.fissionRate;
        e[73] = (float) r.sigmaF;
        e[74] = (float) r.flux;
        e[75] = (float) r.neutronDensity;
        e[76] = (float) r.massFlow;
        e[77] = (float) r.cp;
        e[78] = (float) r.heatMW;
        double[] tail = {r.subcooling, r.linearHeat, r.linearHeatMax, r.fq, r.pelletDelta, r.carnot, r.efficiency,
                r.electricMW, r.decayModel, r.wayWigner, r.sinceShutdown, r.operatingSeconds, r.xenon, r.iodine,
                r.xenonEq, r.peakHours, r.peakWorth, r.deadFrom, r.deadTo, r.restartDollars, r.timeCompression};
        // The twenty-one tail values fill e[80..100], and the 32 xenon worths follow in
        // e[101..132].
        for (int i = 0; i < tail.length; i++) e[80 + i] = (float) tail[i];
        for (int i = 0; i < 32; i++) e[101 + i] = (float) r.xenonWorth[i];
    }

    /**
     * Layout figures and, for cores of at most 169 columns, the map: kind·16 + relative power per
     * column, negated for a fuel column that no rod reaches.
     */
    public static void writeLayout(float[] e, CoreLayout l) {
        e[144] = l.width;
        e[145] = l.depth;
        e[146] = (float) l.moderation;
        e[147] = (float) l.leakage;
        e[148] = (float) l.radialPeaking;
        e[149] = (float) l.rodCoverage;
        int cells = l.width * l.depth;
        // A 13 × 13 core of 169 cells ends at e[318]; larger cores send only the figures in
        // e[144..149].
        if (cells > 169) return;
        for (int i = 0; i < cells; i++) {
            // The power is capped at 15.9 so it stays inside its kind's band of 16: kind 2 at
            // power 1.5 gives 33.5.
            float v = l.columnKind[i] * 16f + Math.min(15.9f, l.columnPower[i]);
            e[150 + i] = l.uncovered[i] ? -v : v;
        }
    }
}
