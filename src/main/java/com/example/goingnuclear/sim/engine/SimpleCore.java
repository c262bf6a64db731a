package com.example.goingnuclear.sim.engine;

/**
 * The core of the simple model: the power follows where the rods put it, but the neutrons obey
 * point kinetics with six delayed groups (prompt jump). An ideal rod controller picks the
 * reactivity that moves the power toward the target, never on a period shorter than
 * {@link #MIN_PERIOD}. A SCRAM throws in the whole bank, so the power drops at once and then dies
 * away on the longest-lived group's 80 s period. A light iodine/xenon chain holds the power a
 * little below the target after a power cut.
 */
public final class SimpleCore {

    /** U-235 delayed groups: share of β and decay constant (1/s). */
    static final double[] SHARE = {0.033, 0.219, 0.196, 0.395, 0.115, 0.042};
    /**
     * Same order as SHARE. The slowest group, 1/0.0124 ≈ 80.6 s, sets the 80 s fall after a SCRAM.
     */
    static final double[] LAMBDA = {0.0124, 0.0305, 0.111, 0.301, 1.14, 3.01};
    static final double BETA = 0.0065;
    static final double GEN_TIME = 2.0e-5;
    /** The neutron source: a shut-down core never falls below this power. */
    static final double SOURCE = 2e-6;
    /** Shortest period the rods allow, s. */
    static final double MIN_PERIOD = 10.5;
    /** Reactivity of the whole bank in the core, in dollars. */
    static final double SCRAM_DOLLARS = -10.0;
    // Iodine and xenon run about 120 times faster than real, as in the old model; BURN is the
    // xenon burn-up at rated power, DIRECT the share of xenon made directly in fission.
    static final double LAMBDA_I = 0.0035, LAMBDA_X = 0.0025, BURN = 0.006, DIRECT = 0.05;
    /** Xenon worth at full-power equilibrium ($), and how much one unit of excess xenon lowers the power. */
    static final double XENON_DOLLARS = 0.5, XENON_PULL = 0.15;
    static final int VERSION = 1;

    /**
     * Power and precursors start equal at SOURCE, so a fresh core is already steady at source
     * level.
     */
    private double n = SOURCE;
    /** Precursors, scaled so that each equals the power at equilibrium. */
    private final double[] c = {SOURCE, SOURCE, SOURCE, SOURCE, SOURCE, SOURCE};
    private double iodine, xenon, rho, omega;

    /** One step of dt seconds toward the target power fraction. */
    public void step(double target, boolean scram, boolean hasFuel, double responseSeconds, double dt) {
        // Sub-steps of at most 0.05 s keep the fastest group (λ = 3/s) well resolved.
        int k = Math.max(1, (int) Math.ceil(dt / 0.05));
        double n0 = n;
        // A core without fuel is run as tripped.
        for (int i = 0; i < k; i++) substep(target, scram || !hasFuel, responseSeconds, dt / k);
        // For example, power doubling over 1 s gives ln 2 ≈ 0.69/s. A zero dt gives 0 instead of a
        // division by zero.
        omega = dt > 0 ? Math.log(n / n0) / dt : 0;
        // Poisons follow the power, capped at 1.5 so an overshoot cannot drive them without bound.
        double p = Math.min(n, 1.5);
        iodine += LAMBDA_I * (p - iodine) * dt;
        // Floored at zero so a large step cannot leave negative xenon.
        xenon = Math.max(0, xenon + ((LAMBDA_X + BURN) * (DIRECT * p + (1 - DIRECT) * iodine)
                - (LAMBDA_X + BURN * p) * xenon) * dt);
    }

    private void substep(double target, boolean tripped, double tau, double h) {
        double s = 0;
        for (int i = 0; i < 6; i++) {
            // Exact exponential relaxation toward n, stable for any h. SHARE sums to 1.0, so s
            // equals n at equilibrium.
            c[i] += (n - c[i]) * (1 - Math.exp(-LAMBDA[i] * h));
            s += SHARE[i] * c[i];
        }
        if (!tripped) {
            // Xenon above its equilibrium for the target pulls the power below it (and a clean
            // core a little above it).
            double want = Math.max(SOURCE, target
                    * Math.max(0.5, Math.min(1.05, 1 + XENON_PULL * (xenonEq(target) - xenon))));
            // Near the target the gap shrinks by 1/e (about two thirds) per response time; far
            // from it the rise is held to the shortest allowed period.
            double w = Math.min(Math.log(want / n) / Math.max(0.5, tau), 1 / MIN_PERIOD);
            double next = n * Math.exp(w * h);
            // Inverse kinetics: the reactivity that gives exactly this rise with these precursors.
            rho = 1 + w * GEN_TIME / BETA - s / next;
            // A fall needing more negative reactivity than the whole bank is taken by the trip
            // branch instead.
            if (rho > SCRAM_DOLLARS) {
                n = next;
                return;
            }
        }
        // Bank in (or a fall faster than the bank allows): prompt drop, then precursor decay.
        rho = SCRAM_DOLLARS;
        // Prompt jump with the full bank: n = s/11. From equilibrium at full power that is about
        // 0.09.
        n = Math.max(SOURCE, s / (1 - rho));
    }

    /** Equilibrium xenon at a power fraction, relative to full power. */
    static double xenonEq(double p) {
        // Equals 1 at p = 1 and 0 at p = 0. For example, p = 0.5 gives 0.00425/0.0055 ≈ 0.77.
        return (LAMBDA_X + BURN) * p / (LAMBDA_X + BURN * p);
    }

    /** Steady state at power p: precursors, iodine and xenon at equilibrium. */
    public void startAt(double p) {
        // Power never starts below SOURCE, but iodine uses p itself, floored only at zero.
        n = Math.max(SOURCE, p);
        java.util.Arrays.fill(c, n);
        iodine = Math.max(0, p);
        xenon = xenonEq(iodine);
        rho = 0;
        omega = 0;
    }

    public double power() { return n; }

    /** Logarithmic power rate of the last step, 1/s. */
    public double omega() { return omega; }

    public double reactivityDollars() { return rho; }

    public double betaEff() { return BETA; }

    /** Xenon relative to full-power equilibrium. */
    public double xenon() { return xenon; }

    /** Iodine relative to full-power equilibrium. */
    public double iodine() { return iodine; }

    public double xenonWorthDollars() { return -XENON_DOLLARS * xenon; }

    /**
     * Layout: 0 version, 1 power, 2-7 precursors, 8 iodine, 9 xenon, 10 rho, 11 omega. load reads
     * the same indices, so a layout change needs a new VERSION.
     */
    public double[] save() {
        return new double[] {VERSION, n, c[0], c[1], c[2], c[3], c[4], c[5], iodine, xenon, rho, omega};
    }

    /** Restores a saved state; false (state unchanged) on data of another length, version or with bad numbers. */
    public boolean load(double[] a) {
        // Power must be positive because omega takes log(n/n0). The negated test also rejects NaN.
        if (a == null || a.length != 12 || a[0] != VERSION || !(a[1] > 0)) return false;
        // Every value is checked before any field is written, so a rejected array leaves the state
        // as it was.
        for (double v : a) if (!Double.isFinite(v)) return false;
        n = a[1];
        System.arraycopy(a, 2, c, 0, 6);
        iodine = a[8];
        xenon = a[9];
        rho = a[10];
        omega = a[11];
        return true;
    }
}
