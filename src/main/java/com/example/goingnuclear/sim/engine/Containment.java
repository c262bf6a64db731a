package com.example.goingnuclear.sim.engine;

import java.util.List;

/**
 * Reactor containment atmosphere: steam and hydrogen inventory, venting, leakage, hydrogen
 * burns and structural integrity.
 *
 * <p>Pressure is recomputed every tick from the contained steam plus a transient spike from
 * hydrogen combustion that decays with a 20 s time constant. Steam, hydrogen, spike, integrity,
 * vent state and pressure are persisted; everything else is recomputed.
 */
public final class Containment {

    private final PlantConfig cfg;
    private final Rng rng;

    /** Contained steam inventory (tonnes). */
    private double steam;
    /** Hydrogen in the containment atmosphere (kg). */
    private double hydrogen;
    /** Transient combustion-pressure spike (bar above the steam pressure). Decays exponentially. */
    private double spike;
    /** Structural integrity 0..1. Erodes well above design pressure and on detonation. */
    private double integrity = 1.0;
    private boolean ventOpen;
    private boolean sprayOn;

    // last-tick telemetry
    private boolean burned;
    private boolean detonated;
    private double leakRate;
    private double ventRate;
    private double pressure = 1.0;
    private double h2Percent;

    /** Tonnes of steam per bar of pressure above atmosphere. */
    private double steamPerBar = 20.0;

    private static final double AIR_MOL = 2_000_000d;      // moles of air in the containment
    private static final double MOL_PER_KG_H2 = 496d;
    private static final double MOL_PER_TONNE_STEAM = 55_500d;

    public Containment(PlantConfig cfg, Rng rng) {
        this.cfg = cfg;
        this.rng = rng;
    }

    /**
     * @param steamTonnesPerSec steam discharged into containment (tonnes per second)
     * @param hydrogenKg        hydrogen released into containment this tick (kg)
     */
    public void step(double dt, double steamTonnesPerSec, double hydrogenKg, boolean hasSpray, boolean hasAc) {
        // The spray flag is stored before use so the condensation term and sprayOn() agree within
        // the tick.
        this.sprayOn = hasSpray && hasAc; // spray pump needs an AC source

        steam += steamTonnesPerSec * dt;
        hydrogen += hydrogenKg;

        // Condensation back to water; doubled with AC, plus spray while it runs.
        double cond = cfg.containmentCoolingPerSecond * (hasAc ? 2.0 : 1.0)
                + (sprayOn ? cfg.sprayCoolingPerSecond : 0.0);
        // The removed fraction is capped at 1 so a large dt or cooling rate cannot drive steam
        // negative.
        steam -= steam * Math.min(1.0, cond * dt);

        // Vent: flow only above atmosphere, proportional to overpressure and capped.
        ventRate = 0.0;
        if (ventOpen) {
            // Uses last tick's pressure, since pressure is recomputed only at the end of the step;
            // 1 bar over gives 0.4 %/s, capped at 3 %/s from 8.5 bar over.
            ventRate = clamp((pressure - 1.0) * 0.004d, 0, 0.03d);
            steam -= steam * ventRate * dt;
            hydrogen -= hydrogen * ventRate * dt;
        }

        // Leakage grows with lost integrity and with pressure above design. Hydrogen leaks at
        // half the steam rate.
        double over = Math.max(0, pressure - cfg.containmentDesignBar);
        // A fully lost integrity adds 4 %/s leakage on top of the configured base.
        leakRate = cfg.containmentLeakPerSecond + (1.0 - integrity) * 0.04d + over * 0.00003d;
        steam -= steam * leakRate * dt;
        hydrogen -= hydrogen * leakRate * dt * 0.5d;

        // Recombiner: with AC available and concentration above the start threshold, removes
        // hydrogen faster at higher concentration (up to twice its rated rate).
        double h2Pct = hydrogenPercent();
        if (h2Pct > cfg.recombinerStartPercent && hasAc) {
            // Rate scales with concentration over 3 %: 3 % gives the rated rate, 6 % and above
            // twice it.
            hydrogen = Math.max(0, hydrogen - cfg.recombinerKgPerSecond
                    * Math.min(2.0, h2Pct / 3.0) * dt);
        }

        // Hydrogen ignition: random above the burn threshold, twenty times likelier at detonation
        // concentration. A burn consumes most of the hydrogen and adds a pressure spike.
        h2Pct = hydrogenPercent();
        burned = false;
        detonated = false;
        if (h2Pct >= cfg.hydrogenBurnPercent
                && rng.chance(Math.min(1.0, 0.03d * dt * (h2Pct >= cfg.hydrogenDetonationPercent ? 20 : 1)))) {
            boolean det = h2Pct >= cfg.hydrogenDetonationPercent;
            double frac = det ? 0.9d : 0.7d;
            // Example: 8 % hydrogen in a plain burn adds 0.5 * 8 * 0.7 = 2.8 bar; any single burn
            // adds at most 6 bar.
            spike += Math.min(6.0d, 0.5d * h2Pct * frac);
            hydrogen *= (1.0d - frac);
            burned = true;
            detonated = det;
            if (det) integrity = Math.max(0, integrity - 0.35d);
        }

        // Spike decays; pressure is the steam baseline plus whatever combustion has added above it.
        spike *= Math.exp(-dt / 20.0);
        // Pressure is derived only here, after all inventory changes, so the vent and leak terms
        // above read the previous tick's value.
        pressure = 1.0d + steam / steamPerBar * cfg.containmentVolumeScale + spike;
        pressure = clamp(pressure, 1.0, 20.0);
        h2Percent = hydrogenPercent();

        if (pressure > cfg.containmentDesignBar * 1.5d) {
            // Erosion starts only above 1.5x design pressure, at 0.004 per second per bar beyond
            // that threshold.
            integrity = Math.max(0, integrity - (pressure - cfg.containmentDesignBar * 1.5d) * 0.004d * dt);
        }
        // Reaching failure pressure destroys the containment outright.
        if (pressure >= cfg.containmentFailureBar) integrity = 0.0;
    }

    /** Volumetric hydrogen concentration in the containment atmosphere, 0..100 %. */
    private double hydrogenPercent() {
        double nH2 = hydrogen * MOL_PER_KG_H2;
        double nSteam = steam * MOL_PER_TONNE_STEAM;
        return 100.0d * nH2 / (AIR_MOL + nSteam + nH2);
    }

    public void openVent(boolean open) { this.ventOpen = open; }

    public void damage(double amount) { integrity = clamp(integrity - amount, 0, 1); }

    public void setIntegrity(double v) { integrity = clamp(v, 0, 1); }

    public double pressure() { return pressure; }

    public double steamTonnes() { return steam; }

    public double hydrogenKg() { return hydrogen; }

    public double hydrogenPercentVol() { return h2Percent; }

    public double integrity() { return integrity; }

    public boolean ventOpen() { return ventOpen; }

    public double leakRate() { return leakRate; }

    public double ventRate() { return ventRate; }

    public boolean burned() { return burned; }

    public boolean detonated() { return detonated; }

    public boolean breached() { return integrity <= 0.01; }

    public boolean sprayOn() { return sprayOn; }

    /** Bulk atmosphere temperature estimate in kelvin, rising with pressure. */
    public double temperatureK() {
        // Example: 2 bar gives 360 K; the rise stops at 3 bar (420 K).
        return 300.0d + 60.0d * Math.min(2.0d, pressure - 1.0d);
    }

    /**
     * Field order here must match load() exactly, and the count must match saveSize().
     */
    public void save(List<Double> out) {
        out.add(steam);
        out.add(hydrogen);
        out.add(spike);
        out.add(integrity);
        out.add(ventOpen ? 1.0 : 0.0);
        out.add(pressure);
    }

    /**
     * Returns the next unread index so several components can read from one shared array in
     * sequence.
     */
    public int load(double[] a, int i) {
        steam = a[i++];
        hydrogen = a[i++];
        spike = a[i++];
        integrity = a[i++];
        ventOpen = a[i++] > 0.5;
        pressure = a[i++];
        return i;
    }

    public int saveSize() { return 6; }

    private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }
}
