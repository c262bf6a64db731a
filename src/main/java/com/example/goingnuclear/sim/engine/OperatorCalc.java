package com.example.goingnuclear.sim.engine;

/**
 * Operator-facing calculations over the plant's live state and its tables, kept in one place.
 */
public final class OperatorCalc {

    private OperatorCalc() {}

    /** Linear interpolation of a uniformly sampled table segment: {@code points} entries at {@code t} in [0,1]. */
    public static double interpolate(float[] table, int off, int points, double t) {
        if (points <= 0) return 0;
        if (points == 1) return table[off];
        double x = Math.max(0, Math.min(1, t)) * (points - 1);
        // Index is capped at points-2 so t = 1 reads the last pair with f = 1 instead of running
        // past the end.
        int i = Math.min(points - 2, (int) Math.floor(x));
        double f = x - i;
        return table[off + i] * (1 - f) + table[off + i + 1] * f;
    }

    /** Reactivity at a rod insertion, read from the table with insertion as the 0..1 coordinate. */
    public static double reactivityAtRods(float[] table, int off, int points, double insertion) {
        return interpolate(table, off, points, insertion);
    }

    /** Multiplication factor for a reactivity in dollars. */
    public static double kEff(double rhoDollars, double betaEff) {
        return ReactorPhysics.kEff(rhoDollars, betaEff);
    }

    /**
     * Reactor period in seconds. At or above one dollar (prompt critical) this returns 0.
     */
    public static double period(double rhoDollars, double[] beta, double[] lambda, double genTime) {
        // The period is undefined at prompt critical, and 0 here signals that case.
        if (rhoDollars >= 1.0d) return 0;
        return ReactorPhysics.periodSeconds(rhoDollars, beta, lambda, genTime);
    }

    /**
     * Reactivity that gives the stated period, from the inhour relation; 0 for a non-positive period.
     */
    public static double maxReactivityForPeriod(double scramPeriodSeconds, double[] beta, double[] lambda,
                                                double genTime) {
        // The negated form also sends NaN to 0.
        if (!(scramPeriodSeconds > 0)) return 0;
        return ReactorPhysics.inhourRho(1.0d / scramPeriodSeconds, beta, lambda, genTime);
    }

    /**
     * Xenon level read from a curve at {@code hoursSinceShutdown / curveHours} of its span.
     */
    public static double xenonAfter(float[] byprodCurve, int off, int points, double hoursSinceShutdown, double curveHours) {
        // A zero curveHours yields infinity or NaN; interpolate clamps infinity to the curve end.
        return interpolate(byprodCurve, off, points, hoursSinceShutdown / curveHours);
    }

    /**
     * Restart margin: current rods-out reactivity corrected by the change in xenon between now and then.
     */
    public static double restartMargin(double rodsOutDollars, double xenonWorthNow,
                                       double xenonWorthThen) {
        // The xenon values are worths in dollars, negative and falling as xenon builds, so a later
        // xenon rise relative to now lowers the margin by the same amount.
        return rodsOutDollars + (xenonWorthThen - xenonWorthNow);
    }

    /** Residual-heat power fraction from the Way–Wigner model. */
    public static double decayHeat(double hoursSinceShutdown, double operatingSeconds) {
        return ReactorPhysics.wayWigner(hoursSinceShutdown * 3600d, operatingSeconds);
    }

    /**
     * Steam produced at a power fraction: full-power steam scaled by the power fraction (never
     * negative) and the steam-per-heat factor.
     */
    public static double steamAt(double powerFraction, double steamAtFull, double steamPerHeat) {
        return Math.max(0d, powerFraction) * steamAtFull * steamPerHeat;
    }

    /** Turbines needed for a steam level, given what one turbine can draw at full load. */
    public static int turbinesFor(double steamPerSec, double turbineMaxPerSec) {
        if (steamPerSec <= 0 || turbineMaxPerSec <= 0) return 0;
        // As with unitsForFullPower, the tolerance keeps an exact multiple from rounding up one
        // more turbine.
        return (int) Math.ceil(steamPerSec / turbineMaxPerSec - 1e-9d);
    }

}
