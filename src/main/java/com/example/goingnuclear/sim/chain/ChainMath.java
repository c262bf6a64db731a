package com.example.goingnuclear.sim.chain;

/**
 * Pure scaling / conversion math, kept free of blocks, fluids and registries so it can be
 * exercised on its own.
 */
public final class ChainMath {

    private ChainMath() {}

    /**
     * Core temperature's coupling to power: zero at boiling (100 C), rising linearly to 1.0 at
     * {@code referenceC}. Capped at 1.25.
     */
    public static double temperatureFactor(double coolantC, double referenceC) {
        // The span floor of one degree keeps a reference at or below 100 C from dividing by zero
        // or going negative; with reference 300 C, coolant 200 C gives 100/200 = 0.5.
        double span = Math.max(1.0, referenceC - 100.0);
        return clamp((coolantC - 100.0) / span, 0.0, 1.25);
    }

    /**
     * One tick of the coolant-to-fluid exchanger: {@code hotMb * outPerHot * efficiency * temperatureFactor},
     * clamped to the rated output for this tick and to the room left in the output, never negative.
     */
    public static double exchangerOutput(double coolantC, double hotMb, double roomMb, double maxPerSec,
            double efficiency, double outPerHot, double referenceC, double dt) {
        double byHeat = hotMb * outPerHot * efficiency * temperatureFactor(coolantC, referenceC);
        double byRating = maxPerSec * dt;
        // Order matters: heat and rating are compared first, then room, and the outer max hides a
        // negative factor product, so a full output (room 0) always yields 0.
        return Math.max(0.0, Math.min(Math.min(byHeat, byRating), roomMb));
    }

    /**
     * Closed-form power target: rod withdrawal fraction times fuel quality (enrichment and fill)
     * times a layout factor from the layout reactivity in dollars.
     */
    public static double simplePowerTarget(int insertion, double enrichment, int fuelMb, int channels,
            double layoutDollars) {
        double rods = clamp(1.0 - insertion / 100.0, 0.0, 1.0);
        // Enrichment 4.0 maps to 1.0, capped at 1.15; fill is per channel at 150 mB each,
        // square-rooted so half fill gives about 0.71, and channel count is floored at 1.
        double fuel = clamp(enrichment / 4.0, 0.0, 1.15)
                * Math.sqrt(clamp(fuelMb / (Math.max(1, channels) * 150.0), 0.0, 1.0));
        // Each dollar of layout reactivity moves the factor by 15 %: +1 dollar gives 1.1 (the
        // cap), -3 dollars gives 0.55, and anything below -4 dollars hits the 0.4 floor.
        double layout = clamp(1.0 + 0.15 * layoutDollars, 0.4, 1.1);
        return clamp(rods * fuel * layout, 0.0, 1.2);
    }

    /** Core-temperature step: heat in, cooling out, floored at ambient. */
    public static double simpleTemperatureStep(double t, double heat, double cool, double ambient,
            double heatRate, double coolRate, double dt) {
        // Cooling is proportional to the excess over ambient, so the step relaxes toward a balance
        // point; the floor stops a large dt from overshooting below ambient.
        return Math.max(ambient, t + (heat * heatRate - cool * coolRate * (t - ambient)) * dt);
    }

    /**
     * Heat sink: steam per second against the full-power design steam, over thermal power.
     * Below 2 % thermal power the sink is treated as complete.
     */
    public static double heatSink(double steamPerSec, double steamAtFull, double thermalPower) {
        // Dividing by a near-zero thermal power would blow the ratio up, so very low power reports
        // a full sink instead.
        if (thermalPower < 0.02) return 1.0;
        double removed = steamPerSec / Math.max(1e-6, steamAtFull);
        return clamp(removed / thermalPower, 0.0, 1.0);
    }

    /**
     * Whether the auto-path should re-command the discrete turbine coil level. Switching on or off
     * is immediate; other changes wait at least 100 ticks and then need a step of two or more levels,
     * or a move to the top level.
     */
    public static boolean turbineLevelChange(int cur, int wanted, int levels, long ticksSinceLast) {
        if (wanted == cur) return false;
        boolean turningOff = wanted == 0, turningOn = cur == 0;
        // Exactly one of the two flags being true means an on/off transition, which bypasses the
        // 100-tick hold-off.
        if (turningOff != turningOn) return true;
        if (ticksSinceLast < 100L) return false;
        // A single-level step is suppressed to avoid hunting between adjacent levels, except a
        // step onto the top level.
        return Math.abs(wanted - cur) >= 2 || wanted == levels;
    }

    /** Turbine spin-up as first-order lag toward {@code tgt} with the given time constant; instant for a zero inertia. */
    public static double turbineLag(double cur, double tgt, double inertiaSeconds, double dt) {
        if (inertiaSeconds <= 1e-6) return tgt;
        // The exact exponential keeps the result between cur and tgt for any dt; dt equal to the
        // time constant covers about 63 % of the gap.
        return cur + (tgt - cur) * (1.0 - Math.exp(-dt / inertiaSeconds));
    }

    /**
     * Spin-down under a steam cut: lag toward zero with a time constant 1.5x the spin-up inertia.
     */
    public static double turbineCoast(double current, double inertiaSeconds, double dt) {
        return turbineLag(current, 0.0, inertiaSeconds * 1.5, dt);
    }

    /**
     * Stress units for one turbine at the current operating point: the plant's base stress shared
     * across its turbines, scaled by load (capped at 1.2).
     */
    public static double stressUnits(double baseSu, double turbinesPerPlant, double loadFraction) {
        return baseSu / Math.max(1.0, turbinesPerPlant) * clamp(loadFraction, 0.0, 1.2);
    }

    /**
     * Per-turbine stress capacity per unit of rpm; rpm below 1 is treated as 1.
     */
    public static double capacityPerRpm(double baseSu, double turbinesPerPlant, double rpm) {
        return baseSu / Math.max(1.0, turbinesPerPlant) / Math.max(1.0, rpm);
    }

    /**
     * Smallest unit count that can consume {@code steamAtFull} at full rating, with a small
     * tolerance so an exact multiple does not round up.
     */
    public static int unitsForFullPower(double steamAtFull, double maxSteamPerUnit) {
        // The 1e-9 subtraction stops floating error from turning an exact 3.0 into 4 units; a zero
        // per-unit rate is floored to avoid division by zero.
        return (int) Math.ceil(steamAtFull / Math.max(1e-6, maxSteamPerUnit) - 1e-9);
    }

    /**
     * Cold venting: zero when the path is not free, otherwise what is stored, limited by the rate.
     */
    public static double ventPush(double storedMb, double maxPerSec, double dt, boolean pathFree) {
        if (!pathFree) return 0.0;
        return Math.max(0.0, Math.min(storedMb, maxPerSec * dt));
    }

    /**
     * Surge-tank back-pressure on the valve setpoint: zero below 80 % fill, reaching design at full.
     */
    public static double backPressureBar(double steamFill, double barAtFull) {
        // Example: fill 0.9 gives (0.1/0.2) = half the design back-pressure; below 0.8 it is zero.
        return barAtFull * clamp((steamFill - 0.8) / 0.2, 0.0, 1.0);
    }

    /**
     * Steam-line pressure: one bar at an empty tank, design pressure at a full one, with the fill
     * clamped to 0..1.
     */
    public static double steamPressureBar(double steamFill, double barAtFull) {
        return 1.0 + (barAtFull - 1.0) * clamp(steamFill, 0.0, 1.0);
    }

    /**
     * Condenser rate: base per volume block plus an extra per ice block; zero for no volume.
     */
    public static double condenseRate(int volumeBlocks, int ice, double basePerBlock, double perIce) {
        if (volumeBlocks <= 0) return 0.0;
        return Math.max(0.0, basePerBlock * volumeBlocks + perIce * Math.max(0, ice));
    }

    public static double clamp(double v, double lo, double hi) {
        // Assumes lo <= hi; NaN input falls through the first test and Math.min returns NaN.
        return v < lo ? lo : Math.min(v, hi);
    }
}
