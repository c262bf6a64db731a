package com.example.goingnuclear.sim.engine;

/**
 * Design data of a plant. Mutable: the controller adjusts a copy per reactor. Reactivities are in
 * dollars of a uranium core (beta 0.0065); temperatures in kelvin; power as a fraction of rated.
 */
public final class PlantConfig {

    public long seed = 1L;
    /** Real seconds per simulated second for the slow processes (poisons, decay heat, boil-off). */
    public double timeCompression = 60.0;

    // kinetics: six delayed groups of U-235 (Keepin), prompt generation time
    public double[] beta = {0.000215, 0.001424, 0.001274, 0.002568, 0.000748, 0.000273};
    /**
     * Decay constants per second, paired by index with beta; the six betas sum to 0.006502.
     */
    public double[] lambda = {0.0124, 0.0305, 0.111, 0.301, 1.14, 3.01};
    /**
     * Seconds.
     */
    public double genTime = 2.0e-5;
    public double ratedThermalMW = 3000.0;

    // rods: stroke per second, scram stroke time, worths ($), graphite-tip effect of the shutdown bank
    public double rodSpeed = 0.015;
    /**
     * A scram drives the rods through the full stroke in scramTime seconds; normal moves take
     * about 67 s per stroke at rodSpeed 0.015.
     */
    public double scramTime = 2.0;
    public double regulatingRodWorth = 12.0;
    public double shutdownRodWorth = 8.0;
    /**
     * Zero here; only the graphite design adds reactivity at the start of a scram.
     */
    public double positiveScramDollars = 0.0;

    // reactivity budget
    /** Fuel reactivity of 4 % enriched fuel; it scales with ln(e / 0.8 %). */
    public double fuelDollars = 16.0;
    /** Negative: boron takes reactivity away. */
    public double boronWorthPerPpm = -0.0154;
    /** Doppler, $ per sqrt(K) of fuel temperature. */
    public double kDoppler = -0.24;
    /** Moderator temperature, $ per K above 300 K. */
    public double kModerator = -0.01;
    /** Void, $ per percent of steam in the core. */
    public double kVoid = -0.2;
    /**
     * Dollars at rated equilibrium xenon; the physics desk falls back on it when the core holds
     * almost no xenon.
     */
    public double xenonWorth = 3.0;
    public double samariumWorth = 0.7;
    /**
     * Half-lives in hours; the decay constants are ln 2 over them, so the two must differ.
     */
    public double iodineHalfLifeHours = 6.57;
    public double xenonHalfLifeHours = 9.14;
    /** Xenon burn-up by the rated flux over its decay (sigma phi / lambda). */
    public double xenonBurnRatio = 2.6;
    /** Share of xenon made directly by fission rather than from iodine. */
    public double xenonDirectShare = 0.05;

    // thermal hydraulics
    public double inletTemp = 565.0;
    /** Mean coolant temperature at rated power; the outlet sits 18 K above it. */
    public double ratedCoolantTemp = 583.0;
    /** Mean fuel temperature at rated power. */
    public double ratedFuelTemp = 900.0;
    /** Secondary side temperature the steam generators cool towards. */
    public double sinkTemp = 548.0;
    /**
     * Bar; the protection trips above 1.1 times this and, at power, below 0.85 times.
     */
    public double ratedPressure = 155.0;
    public double swellBarPerKelvin = 1.5;
    public double fuelTimeConstant = 5.0;
    public double naturalCirculation = 0.05;
    public double radialPeaking = 1.4;
    public double chfFactor = 1.0;
    /** Rated-power seconds that boil off the whole vessel. */
    public double vesselBoilSeconds = 6000.0;
    /** Hydrogen made when all the cladding is oxidised. */
    public double zirconiumHydrogenKg = 900.0;

    // protection
    public double tripLowFlow = 0.9;

    // containment (see Containment)
    public double containmentCoolingPerSecond = 0.002;
    public double sprayCoolingPerSecond = 0.02;
    public double containmentDesignBar = 4.2;
    public double containmentLeakPerSecond = 1.0e-5;
    public double recombinerStartPercent = 3.0;
    public double recombinerKgPerSecond = 0.02;
    public double hydrogenBurnPercent = 4.0;
    public double hydrogenDetonationPercent = 10.0;
    public double containmentVolumeScale = 1.0;
    public double containmentFailureBar = 9.0;

    /** The water design: negative void and moderator coefficients, fast scram. */
    public static PlantConfig standard() {
        // Each call returns a new instance, so a caller may change it freely.
        return new PlantConfig();
    }

    /**
     * The graphite (RBMK) design: steam adds reactivity, hot graphite too, and the rods take 18 s
     * to drop, their graphite tips pushing the power up first.
     */
    public static PlantConfig graphite() {
        PlantConfig c = new PlantConfig();
        // Positive void and moderator coefficients: steam and heat add reactivity instead of
        // taking it away.
        c.kVoid = 0.05;
        c.kModerator = 0.003;
        c.positiveScramDollars = 1.0;
        c.scramTime = 18.0;
        return c;
    }
}
