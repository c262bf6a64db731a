package com.example.goingnuclear.sim.engine;

import java.util.List;

/**
 * The reactor core: six-group point kinetics with a neutron source, grouped decay heat, and an
 * 8-node axial column (node 0 at the bottom, rods enter from the top) carrying the flux shape,
 * fuel and coolant temperatures, steam void, iodine and xenon, cladding oxidation and fuel melt.
 * Reactivity is a balance in dollars of fuel, rods, boron, Doppler, moderator and void feedback,
 * xenon and samarium. MOX lowers beta and the worth of the thermal absorbers.
 */
public final class CoreModel {

    /**
     * The node count; node 0 is the bottom, and rods cover nodes from N−1 downward.
     */
    private static final int N = 8;
    /** Decay-heat groups: share of fission power and time constant (s), fitted to Way–Wigner. */
    private static final double[] DECAY_A = {0.020, 0.012, 0.011, 0.008, 0.006};
    private static final double[] DECAY_TAU = {4, 60, 800, 1.2e4, 2e5};
    /**
     * DECAY_A sums to 0.057, so in equilibrium 0.943·n of fission heat plus 0.057·n of decay heat
     * gives n. Keep the two in step.
     */
    private static final double FISSION_SHARE = 1 - 0.057;
    /** Coupling of neighbouring nodes in dollars (migration area over node height squared, over beta): a small, tight core. */
    private static final double COUPLING = 20.0;
    /** Neutron source (fraction of rated per second) that keeps a shut-down core on the meters. */
    private static final double SOURCE = 1e-6;
    /** UO2 melting point, and its latent heat as kelvin of sensible heat. */
    private static final double MELT_K = 3120, LATENT_K = 900;
    /** Zirconium-steam reaction: cladding fraction per second A·exp(-E/T), and its heat per unit rate. */
    private static final double OX_A = 295, OX_E = 20700, OX_HEAT = 43;
    /** Promethium-149 half-life (h) and the burn rate of samarium in the rated flux (1/s). */
    private static final double PM_HALF_LIFE_H = 53.1, SM_BURN = 2.5e-6;
    /** Flux² weight of each node in the unrodded core: the S-shaped integral rod worth follows from these. */
    private static final double[] W_REF = new double[N];

    static {
        double s = 0;
        // sin² at the node centres, normalised to sum 1, so inserted(1) is exactly 1.
        for (int i = 0; i < N; i++) s += W_REF[i] = Math.pow(Math.sin(Math.PI * (i + 0.5) / N), 2);
        for (int i = 0; i < N; i++) W_REF[i] /= s;
    }

    private final PlantConfig cfg;
    /**
     * Rods start fully in (1 = in, 0 = out) with 4 % enrichment.
     */
    private double rodReg = 1, rodShut = 1, boron, enrichment = 4, mox, bonus;
    private boolean scram;
    /** Neutron power and its log rate (1/s). */
    private double n = 1e-9, omega;
    /** Reactivity noise ($), set by the plant every step. */
    double noise;
    private final double[] prec = new double[6], decay = new double[DECAY_A.length];
    private final double[] shape = new double[N], w = new double[N], tf = new double[N], tc = new double[N],
            voids = new double[N], hx = new double[N], cool = new double[N], iodine = new double[N],
            xenon = new double[N], ox = new double[N], clad = new double[N], melt = new double[N];
    /**
     * A dnbr of 99 means no limit; inlet and outlet start at 300 K, cold.
     */
    private double promethium, samarium, outlet = 300, boil, dnbr = 99;
    private double inlet = 300, flow = 1, pressure = 1, fill = 1;

    public CoreModel(PlantConfig cfg) {
        this.cfg = cfg;
        for (int i = 0; i < N; i++) {
            shape[i] = Math.sin(Math.PI * (i + 0.5) / N);
            tf[i] = tc[i] = 300;
            cool[i] = 1;
        }
        normalize();
        // Precursors start in equilibrium with n (dC/dt = 0). mox is 0 here, so betaScale is 1 and
        // this matches settle.
        for (int g = 0; g < 6; g++) prec[g] = cfg.beta[g] * n / (cfg.lambda[g] * cfg.genTime);
    }

    // ==================== controls ====================

    public void setRodsInstant(double regulating, double shutdown) {
        rodReg = clamp(regulating, 0, 1);
        rodShut = clamp(shutdown, 0, 1);
    }

    public void setScram(boolean on) { scram = on; }

    public void setBoronNow(double ppm) { boron = Math.max(0, ppm); }

    /** U-235 enrichment in percent. */
    public void setEnrichment(double percent) { enrichment = Math.max(0.1, percent); }

    /** Share of MOX in the fuel, 0..1. */
    public void setMox(double share) { mox = clamp(share, 0, 1); }

    /** Extra reactivity of the built core (graphite, layout), in dollars. */
    public void setBonusReactivity(double dollars) { bonus = dollars; }

    /**
     * Flux shape, poisons and damage are left as they are.
     */
    public void setTemperaturesInstant(double fuelK, double coolantK) {
        for (int i = 0; i < N; i++) {
            tf[i] = fuelK;
            tc[i] = coolantK;
        }
        outlet = inlet = coolantK;
    }

    // ==================== reactivity ($) ====================

    /** Net reactivity if the rods stood at the given insertions, everything else as now. */
    public double reactivityWithRods(double regulating, double shutdown) {
        return (fuelRef() + rodsRef(regulating, shutdown) + boronRef() + xenonRef() + samariumRef() + feedbackRef())
                / betaScale();
    }

    /** Full worth of both rod banks. */
    public double rodWorthDollars() {
        // At full MOX this is (regulating + shutdown) × 0.7 / 0.6, worth more in dollars because
        // beta falls further than rod worth.
        return hard() * (cfg.regulatingRodWorth + cfg.shutdownRodWorth) / betaScale();
    }

    public double enrichment() { return enrichment; }

    // The *Ref terms are in dollars of a uranium core; dividing by betaScale gives real dollars.
    private double betaScale() { return 1 - 0.4 * mox; }

    /** Thermal absorbers (rods, boron, poisons) are worth less in the harder MOX spectrum. */
    private double hard() { return 1 - 0.3 * mox; }

    public double betaTotal() {
        double s = 0;
        for (double b : cfg.beta) s += b;
        return s * betaScale();
    }

    /**
     * 0.8 % enrichment gives 0, 4 % gives fuelDollars (log 5 / log 5), and below 0.8 % the term is
     * negative.
     */
    private double fuelRef() { return cfg.fuelDollars * Math.log(enrichment / 0.8) / Math.log(5) + bonus; }

    private double rodsRef(double reg, double shut) {
        // graphite tips: a shutdown bank entering from fully out first displaces water at the bottom
        double tip = shut > 0 && shut < 0.6 ? cfg.positiveScramDollars * Math.sin(Math.PI * shut / 0.6) : 0;
        return tip - hard() * (cfg.regulatingRodWorth * inserted(reg) + cfg.shutdownRodWorth * inserted(shut));
    }

    private double boronRef() { return hard() * cfg.boronWorthPerPpm * boron; }

    private double xenonRef() { return -hard() * cfg.xenonWorth * weighted(xenon); }

    private double samariumRef() { return -hard() * cfg.samariumWorth * samarium; }

    private double feedbackRef() {
        double s = 0;
        for (int i = 0; i < N; i++) s += w[i] * localFeedback(i);
        return s;
    }

    private double localFeedback(int i) {
        // Every term is zero at 300 K with no void; Doppler goes with √T, and void is taken in
        // percent.
        return cfg.kDoppler * (Math.sqrt(tf[i]) - Math.sqrt(300)) + cfg.kModerator * (tc[i] - 300)
                + cfg.kVoid * 100 * voids[i];
    }

    /** Share of a bank's worth inserted at x: the flux² weight of the covered nodes. */
    private static double inserted(double x) {
        double s = 0;
        for (int i = 0; i < N; i++) s += W_REF[i] * cover(i, x);
        return s;
    }

    /**
     * Node i fills as x runs from (N−1−i)/N to (N−i)/N; x = 0.5 covers nodes 4 to 7.
     */
    private static double cover(int i, double x) { return clamp(x * N - (N - 1 - i), 0, 1); }

    private double weighted(double[] v) {
        double s = 0;
        for (int i = 0; i < N; i++) s += w[i] * v[i];
        return s;
    }

    // ==================== time step ====================

    /** Advances the core by dt seconds at the given cold-leg temperature, flow, pressure and vessel fill. */
    void step(double dt, double inletK, double flowFrac, double pressureBar, double fillFrac) {
        inlet = inletK;
        flow = flowFrac;
        pressure = pressureBar;
        fill = fillFrac;
        updateShape();
        double n0 = n;
        // The 1e-9 slack stops rounding error from adding a vanishing last sub-step.
        for (double t = 0; t < dt - 1e-9; ) {
            double rho = reactivityWithRods(rodReg, rodShut) + noise;
            // sub-steps short against the fastest growth, down to dt/5000 in a prompt excursion
            double fast = Math.max(Math.abs(omega), (rho - 1) * betaTotal() / cfg.genTime);
            // For example, fast = 100 /s gives h = 0.0005 s. h is never above 0.05 s, never below
            // dt/5000, and never past the end of dt.
            double h = Math.min(dt - t, Math.max(dt / 5000, Math.min(0.05, 0.05 / Math.max(fast, 1e-9))));
            kinetics(h, rho);
            heat(h);
            poisons(h);
            t += h;
        }
        omega = Math.log(n / n0) / dt;
    }

    /** Point kinetics with six delayed groups, fully implicit so a scram's prompt drop is exact at any step. */
    private void kinetics(double h, double rho) {
        double bs = betaScale(), bt = betaTotal(), gen = cfg.genTime;
        // This is implicit Euler. Each precursor's implicit update is substituted into the neutron
        // equation, so n is solved without iterating.
        double den = 1 - h * (rho * bt - bt) / gen, rhs = n + h * SOURCE;
        for (int g = 0; g < 6; g++) {
            double k = 1 + h * cfg.lambda[g];
            den -= h * cfg.lambda[g] * h * cfg.beta[g] * bs / gen / k;
            rhs += h * cfg.lambda[g] * prec[g] / k;
        }
        // n stays within 1e-12..1e3 of rated.
        n = den > 0 ? clamp(rhs / den, 1e-12, 1e3) : 1e3; // den <= 0 only far past prompt critical
        // The precursors are updated with the new n, which completes the same implicit step.
        for (int g = 0; g < 6; g++) prec[g] = (prec[g] + h * cfg.beta[g] * bs / gen * n) / (1 + h * cfg.lambda[g]);
        // decay heat runs on compressed time
        for (int g = 0; g < decay.length; g++)
            decay[g] += (DECAY_A[g] * n - decay[g]) * (1 - Math.exp(-h * cfg.timeCompression / DECAY_TAU[g]));
    }

    /** Fuel nodes heat from fission, decay and oxidation and pass heat to the coolant. */
    private void heat(double h) {
        // hf is set so that a node passing rated heat with full cooling sits ratedFuel −
        // ratedCoolant above its coolant.
        double hf = 1 / (cfg.ratedFuelTemp - cfg.ratedCoolantTemp), q = FISSION_SHARE * n + decayHeat();
        for (int i = 0; i < N; i++) {
            double tclad = cladK(i);
            // The zirconium-steam rate applies only above 1100 K and slows as the cladding is used
            // up; at 1500 K it is about 3e-4 per second.
            double rate = tclad > 1100 ? OX_A * Math.exp(-OX_E / tclad) * (1 - ox[i]) : 0;
            ox[i] += rate * h;
            // 17 % oxidised cladding is lost; above 1100 K it also balloons and bursts
            clad[i] = Math.max(clad[i], Math.min(1, ox[i] / 0.17));
            // At 1500 K, ballooning adds 400 × 2.5e-5 = 0.01 per second.
            if (tclad > 1100) clad[i] = Math.min(1, clad[i] + (tclad - 1100) * 2.5e-5 * h);
            hx[i] = hf * (tf[i] - tc[i]) * cool[i];
            tf[i] += (q * shape[i] + OX_HEAT * rate - hx[i]) * h / (cfg.fuelTimeConstant * hf);
            // Heat above the melting point goes into melt fraction, and the fuel is held at MELT_K
            // until melting ends; 90 K over adds 0.1.
            if (tf[i] > MELT_K && melt[i] < 1) {
                melt[i] = Math.min(1, melt[i] + (tf[i] - MELT_K) / LATENT_K);
                tf[i] = MELT_K;
            }
            // The clamp bounds fuel temperature at 250 K and 4000 K.
            tf[i] = clamp(tf[i], 250, 4000);
        }
        hydraulics();
    }

    /**
     * Coolant up the channel: each node warms by its heat over the flow (natural circulation at
     * least); above saturation the excess becomes steam void, and nodes above the water level
     * (the core is covered at half a vessel) are dry. Past the critical heat flux (DNBR below 1)
     * and when dry the fuel loses most of its cooling.
     */
    private void hydraulics() {
        // 1 bar gives 373 K and 155 bar about 626 K. The 0.05 floor keeps pow defined at zero or
        // negative pressure.
        double tsat = 273.15 + 100 * Math.pow(Math.max(0.05, pressure), 0.25); // fits 1..160 bar within 8 K
        // dtRated is the full core rise at rated flow: twice the 20 K from inlet to mean.
        double fe = Math.max(cfg.naturalCirculation, flow), dtRated = 2 * (cfg.ratedCoolantTemp - cfg.inletTemp);
        // Half a vessel covers all 8 nodes; a fill of 0.25 covers 4.
        double level = clamp(fill / 0.5, 0, 1) * N, t = inlet, q = FISSION_SHARE * n + decayHeat();
        dnbr = 99;
        for (int i = 0; i < N; i++) {
            double covered = clamp(level - i, 0, 1), rise = hx[i] * dtRated / fe / N;
            // Each node is taken at its midpoint temperature, and e is the excess over saturation.
            double ti = t + rise / 2, e = Math.max(0, ti - tsat);
            t += rise;
            tc[i] = Math.min(ti, tsat);
            // A covered node 20 K past saturation has 50 % void; an uncovered node is all void.
            voids[i] = 1 - covered * (1 - e / (e + 20));
            double chf = 4.5 * cfg.chfFactor * Math.sqrt(fe) * (0.35 + Math.max(0, tsat - ti) / 60) * (1 - voids[i]);
            double ratio = chf / Math.max(1e-9, q * shape[i] * cfg.radialPeaking);
            dnbr = Math.min(dnbr, ratio);
            // Covered with a ratio of 1 or more gives cool = 1.0; a ratio of 0.8 or less gives
            // 0.321; dry gives 0.03.
            cool[i] = 0.03 + 0.97 * covered * (0.3 + 0.7 * clamp((ratio - 0.8) / 0.2, 0, 1)); // film boiling
        }
        outlet = Math.min(t, tsat);
        // The enthalpy past saturation, times flow, taken as a fraction of rated.
        boil = Math.max(0, t - tsat) * fe / dtRated;
    }

    /** Iodine and xenon per node, promethium and samarium for the core, on compressed time. */
    private void poisons(double h) {
        double c = cfg.timeCompression, ln2 = Math.log(2);
        // Per-second decay constants, sped up by timeCompression.
        double li = ln2 / (cfg.iodineHalfLifeHours * 3600) * c, lx = ln2 / (cfg.xenonHalfLifeHours * 3600) * c;
        double b = cfg.xenonBurnRatio * lx, d = cfg.xenonDirectShare, fm = 0;
        for (int i = 0; i < N; i++) {
            // Local flux is capped at twice rated.
            double f = Math.min(2, n * shape[i]);
            fm += f / N;
            iodine[i] += li * (f - iodine[i]) * h;
            xenon[i] = Math.max(0, xenon[i]
                    + ((lx + b) * (d * f + (1 - d) * iodine[i]) - lx * xenon[i] - b * f * xenon[i]) * h);
        }
        promethium += ln2 / (PM_HALF_LIFE_H * 3600) * c * (fm - promethium) * h;
        // At equilibrium promethium equals fm and samarium is 1 at any nonzero flux; after
        // shutdown, samarium only builds.
        samarium += SM_BURN * c * (promethium - fm * samarium) * h;
    }

    /**
     * Axial flux shape: the fundamental mode of neighbour coupling plus each node's local
     * absorption (rods, xenon, feedback), by inverse iteration with zero flux beyond the ends.
     */
    private void updateShape() {
        double[] a = new double[N], cp = new double[N], dp = new double[N];
        double min = Double.MAX_VALUE;
        for (int i = 0; i < N; i++) {
            // Local absorption in dollars: covered rods and xenon minus feedback.
            a[i] = hard() * (cfg.regulatingRodWorth * cover(i, rodReg) + cfg.shutdownRodWorth * cover(i, rodShut)
                    + cfg.xenonWorth * xenon[i]) - localFeedback(i);
            min = Math.min(min, a[i]);
        }
        for (int it = 0; it < 8; it++) {
            for (int i = 0; i < N; i++) { // Thomas algorithm
                // Subtracting min keeps the diagonal at least 2·COUPLING, so the tridiagonal solve
                // stays well conditioned and inverse iteration converges to the fundamental mode.
                double m = 2 * COUPLING + a[i] - min + (i > 0 ? COUPLING * cp[i - 1] : 0);
                cp[i] = -COUPLING / m;
                dp[i] = (shape[i] + (i > 0 ? COUPLING * dp[i - 1] : 0)) / m;
            }
            // Back substitution, with zero flux beyond both ends.
            shape[N - 1] = dp[N - 1];
            for (int i = N - 2; i >= 0; i--) shape[i] = dp[i] - cp[i] * shape[i + 1];
            normalize();
        }
    }

    /** Shape to mean 1, and the flux² importance weights. */
    private void normalize() {
        double s = 0;
        for (double v : shape) s += v / N;
        for (int i = 0; i < N; i++) shape[i] /= s;
        weights();
    }

    private void weights() {
        double s2 = 0;
        for (double v : shape) s2 += v * v;
        // The weights sum to 1.
        for (int i = 0; i < N; i++) w[i] = shape[i] * shape[i] / s2;
    }

    /**
     * Steady state at power p with equilibrium poisons, the shutdown bank out and the regulating
     * bank where the core is critical; boron makes up what the rods cannot.
     */
    void settle(double p, double inletK, double flowFrac, double pressureBar, double fillFrac) {
        inlet = inletK;
        flow = flowFrac;
        pressure = pressureBar;
        fill = fillFrac;
        rodShut = 0;
        n = p;
        omega = 0;
        // The precursors are at equilibrium, including the MOX beta scale.
        for (int g = 0; g < 6; g++) prec[g] = cfg.beta[g] * betaScale() * p / (cfg.lambda[g] * cfg.genTime);
        for (int g = 0; g < decay.length; g++) decay[g] = DECAY_A[g] * p;
        double b = cfg.xenonBurnRatio;
        promethium = p;
        // Near zero power, samarium is left as it was.
        if (p > 1e-3) samarium = 1;
        // Shape, temperatures and poisons depend on each other, so eight passes bring them to a
        // joint fixed point.
        for (int it = 0; it < 8; it++) {
            updateShape();
            for (int i = 0; i < N; i++) hx[i] = p * shape[i];
            hydraulics();
            for (int i = 0; i < N; i++) {
                // The steady fuel temperature: coolant plus heat over the cooling, capped at 4000
                // K.
                tf[i] = Math.min(4000, tc[i] + hx[i] * (cfg.ratedFuelTemp - cfg.ratedCoolantTemp) / cool[i]);
                double f = Math.min(2, p * shape[i]);
                iodine[i] = f;
                xenon[i] = (1 + b) * f / (1 + b * f);
            }
            // 50 halvings of [0, 1] resolve the rod position to about 1e-15. A core subcritical
            // with rods out ends at 0, and one supercritical with rods in ends at 1.
            double lo = 0, hi = 1;
            for (int k = 0; k < 50; k++) {
                rodReg = (lo + hi) / 2;
                if (reactivityWithRods(rodReg, 0) > 0) lo = rodReg; else hi = rodReg;
            }
        }
        // Boron cancels the reactivity left at this rod position, converted back to reference
        // dollars, and never goes below 0 ppm.
        boron = Math.max(0, boron - reactivityWithRods(rodReg, 0) * betaScale() / (hard() * cfg.boronWorthPerPpm));
    }

    /** Asymptotic period (s) at the present reactivity from the inhour equation; negative when falling. */
    double stablePeriod() {
        double bs = betaScale(), rho = reactivityWithRods(rodReg, rodShut), r = rho * betaTotal();
        double lmin = Double.MAX_VALUE;
        if (Math.abs(rho) < 1e-7) return Double.POSITIVE_INFINITY;
        for (double l : cfg.lambda) lmin = Math.min(lmin, l);
        // The bracket is (0, r/Λ) for positive reactivity and (−λmin, 0) for negative.
        double lo = r > 0 ? 0 : -lmin, hi = r > 0 ? r / cfg.genTime : 0;
        for (int k = 0; k < 200; k++) {
            // f is the inhour equation in absolute units and rises with om inside the bracket.
            double om = (lo + hi) / 2, f = om * cfg.genTime - r;
            for (int g = 0; g < 6; g++) f += cfg.beta[g] * bs * om / (om + cfg.lambda[g]);
            if (f > 0) hi = om; else lo = om;
        }
        // 2/(lo + hi) is 1/ω at the bracket's midpoint.
        return 2 / (lo + hi);
    }

    // ==================== readings ====================

    public double rodRegulating() { return rodReg; }

    public double rodShutdown() { return rodShut; }

    public double boronPpm() { return boron; }

    boolean scrammed() { return scram; }

    /** Neutron (fission) power, fraction of rated. */
    public double power() { return n; }

    /** d ln(power)/dt over the last step (1/s). */
    public double omega() { return omega; }

    /** Fission heat plus decay heat. */
    public double thermalPower() { return FISSION_SHARE * n + decayHeat(); }

    /** Heat the fuel passes to the coolant, fraction of rated. */
    public double heatToCoolant() { return mean(hx); }

    double decayHeat() {
        double s = 0;
        for (double d : decay) s += d;
        return s;
    }

    /** Heat going into steam above saturation, fraction of rated. */
    double boil() { return boil; }

    public double outletTemp() { return outlet; }

    public double meanFuelTemp() { return mean(tf); }

    public double meanIodine() { return mean(iodine); }

    /** Xenon relative to its equilibrium at rated power. */
    public double meanXenon() { return mean(xenon); }

    public double[] shape() { return shape.clone(); }

    public double[] fuelTemps() { return tf.clone(); }

    double hydrogenKg() { return mean(ox) * cfg.zirconiumHydrogenKg; }

    double meltFraction() { return mean(melt); }

    double claddingDamage() { return mean(clad); }

    /**
     * With full cooling the cladding sits 10 % of the way from coolant to fuel, and it moves
     * toward the fuel as cooling is lost.
     */
    private double cladK(int i) { return tc[i] + (tf[i] - tc[i]) * (1 - 0.9 * cool[i]); }

    /** The core's part of a plant snapshot. */
    PlantSnapshot snapshot(double sg, double electric, double coldLeg, double containmentBar,
                           int trips, int alarms, int ines) {
        double bs = betaScale(), rho = reactivityWithRods(rodReg, rodShut), top = 0, maxF = 0, maxC = 0;
        double pk = cfg.radialPeaking;
        for (int i = 0; i < N; i++) {
            // The top-half flux share; 2·top − 1 is the axial offset, 0 when symmetric and +1 when
            // all at the top.
            if (i >= N / 2) top += shape[i] / N;
            // The radial peaking factor scales each node's rise over coolant for the hottest
            // channel.
            maxF = Math.max(maxF, tc[i] + (tf[i] - tc[i]) * pk); // the hot channel
            maxC = Math.max(maxC, tc[i] + (cladK(i) - tc[i]) * pk);
        }
        // The rod worth still withdrawn, in real dollars.
        double reserve = hard() * (cfg.regulatingRodWorth * (1 - inserted(rodReg))
                + cfg.shutdownRodWorth * (1 - inserted(rodShut))) / bs;
        return new PlantSnapshot(rho, reserve, xenonRef() / bs, feedbackRef() / bs, fuelRef() / bs, boronRef() / bs,
                samariumRef() / bs, boron, dnbr, 100 * mean(voids), 2 * top - 1, thermalPower(), sg, electric,
                n, decayHeat(), electric * cfg.ratedThermalMW / 2.0, outlet, coldLeg, maxF, maxC, meanFuelTemp(),
                rodReg, rodShut, meltFraction(), claddingDamage(), hydrogenKg(), containmentBar, rho >= 1,
                trips, alarms, ines);
    }

    // ==================== persistence ====================

    private double[][] arrays() {
        // This order is part of the save format; load reads the arrays in the same order.
        return new double[][]{prec, decay, shape, tf, tc, voids, hx, cool, iodine, xenon, ox, clad, melt};
    }

    void save(List<Double> out) {
        // The order of these scalars must match load exactly.
        for (double v : new double[]{rodReg, rodShut, boron, enrichment, mox, bonus, scram ? 1 : 0, n, omega, noise, promethium, samarium, outlet, boil, dnbr, inlet, flow, pressure, fill}) out.add(v);
        for (double[] a : arrays()) for (double v : a) out.add(v);
    }

    /** Reads what save wrote from index i; returns the next unread index. */
    int load(double[] a, int i) {
        rodReg = a[i++]; rodShut = a[i++]; boron = a[i++]; enrichment = a[i++]; mox = a[i++]; bonus = a[i++];
        scram = a[i++] > 0.5; n = a[i++]; omega = a[i++]; noise = a[i++];
        promethium = a[i++]; samarium = a[i++]; outlet = a[i++]; boil = a[i++]; dnbr = a[i++];
        inlet = a[i++]; flow = a[i++]; pressure = a[i++]; fill = a[i++];
        for (double[] arr : arrays()) for (int k = 0; k < arr.length; k++) arr[k] = a[i++];
        // The importance weights are not saved, so they are rebuilt from the loaded shape.
        weights();
        return i;
    }

    private static double mean(double[] v) {
        double s = 0;
        for (double x : v) s += x;
        return s / v.length;
    }

    private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }
}
