package com.example.goingnuclear.sim;

/**
 * The reactor core: delayed-neutron kinetics with a prompt mode, grouped decay
 * heat, Xe-135/I-135 and Sm-149 poisons, a lumped two-node (fuel/coolant)
 * thermal model with boiling and loss of coolant, and the fuel-damage cascade,
 * with temperature, void and rod-worth reactivity (plus an optional
 * positive-scram effect). This class has no Minecraft dependencies and advances
 * the whole core in simulation seconds: you poke it with controls and step time,
 * and it answers with kinetics/thermal state.
 */
public final class ReactorSim {
    public final SimConfig cfg;

    // rod actuator state
    private double rodTargetRegulating = 1.0; // 0 = fully out, 1 = fully in
    private boolean scram = false;
    private double coolantFlow = 1.0;   // 0..1, fraction of rated coolant mass flow
    private double heatSink = 1.0;      // 0..1 turbine-side heat removal (electric output gate)
    private double fuelReactivity = 0.0;    // configured core condition (dollars)
    private double bonusReactivity = 0.0;   // scripted event feed (dollars)
    private double rodTargetShutdown = 0.0;

    private double rodShutdown = 0.0;   // 0 = out, 1 = inserted
    private double rodRegulating = 1.0;

    // reactor kinetics
    private double precursor = 1e-7;    // delayed-neutron precursor pool
    private double power = 1e-7;        // normalized neutron population (1.0 = rated)
    private final double[] decay;       // decay-heat groups (relative power)

    // poisons / fission products
    private double iodine;
    private double xenon;
    private double samarium;

    // thermal state (two lumped nodes): fuel element / coolant
    private double fuelTemp;
    private double coolantTemp;
    private double hydrogen;            // zirc/steam hydrogen accumulation, 0..100 pool

    // fuel-integrity damage state: clad robustness (1 intact, ->0 ruptured)
    private double cladIntegrity = 1.0;
    /** Primary coolant inventory fraction. 1.0 = full. */
    private double inventory = 1.0;
    /** last computed net reactivity (dollars) for gauges. */
    private double lastReactivity;
    /** true while the core is at or above prompt critical. */
    private boolean prompt;
    /** how much of the rod worth survives: 1.0 nominal, -> 0 with control-element melt. */
    private double rodWorthMultiplier = 1.0;

    /** Simulation seconds since the last SCRAM edge. */
    private double timeSinceScram = 1e9;

    public ReactorSim(SimConfig cfg) {
        this.cfg = cfg;
        this.decay = new double[cfg.decayTaus.length];
        this.fuelReactivity = cfg.fuelExcessDollars;
        this.fuelTemp = cfg.ambientTemp;
        this.coolantTemp = cfg.ambientTemp;
    }

    // ==================== controls ====================

    public void setRodTarget(double regulatingInsertion) {
        this.rodTargetRegulating = clamp(regulatingInsertion, 0, 1);
    }

    public void setShutdownTarget(double ins) {
        this.rodTargetShutdown = clamp(ins, 0, 1);
    }

    public void setScram(boolean on) {
        if (on && !scram) timeSinceScram = 0.0;
        this.scram = on;
    }

    public void setCoolantFlow(double flow) {
        this.coolantFlow = clamp(flow, 0, 1);
    }

    public void setHeatSink(double sink) {
        this.heatSink = clamp(sink, 0, 1);
    }

    /** Core condition for scenarios, in dollars. */
    public void setFuelReactivity(double dollars) {
        this.fuelReactivity = dollars;
    }

    /** Scripted transient reactivity feed in dollars. 0 removes it. */
    public void setBonusReactivity(double dollars) {
        this.bonusReactivity = dollars;
    }

    public void setRodsInstant(double regulating, double shutdown) {
        this.rodRegulating = clamp(regulating, 0, 1);
        this.rodShutdown = clamp(shutdown, 0, 1);
    }

    public void setTemperaturesInstant(double fuel, double coolant) {
        this.fuelTemp = fuel;
        this.coolantTemp = coolant;
    }

    /**
     * Initialize the state variables to steady state at power {@code p} with the
     * regulating rods sitting at the position needed to hold critical.
     */
    public void startAtRatedPower(double p) {
        // Steady state splits p between prompt fission and decay heat: with decay amplitudes
        // summing to 0.07 and p = 1, fission power is 1 / 1.07, about 0.935.
        double sumA = 0; for (double d : cfg.decayAmplitudes) sumA += d;
        double pf = p / (1.0 + sumA);
        this.power = pf;
        this.precursor = pf; // C = n at equilibrium
        this.coolantTemp = cfg.inletTemp + p * (cfg.ratedCoolantTemp - cfg.inletTemp);
        this.fuelTemp = coolantTemp + p * (cfg.ratedFuelTemp - cfg.ratedCoolantTemp);
        // Converts the half-life in hours into a per-second decay constant, sped up by
        // timeCompression so the whole poison model runs on compressed time.
        double lamX = Math.log(2) / (cfg.xenonHalfLifeHours * 3600.0) * cfg.timeCompression;
        double b = cfg.xenonBurnRatio * lamX;
        this.iodine = pf;
        // Equilibrium of the xenon equation in xenonAndSamarium with iodine equal to flux; at pf =
        // 1 this gives exactly 1.
        this.xenon = (lamX + b) * pf / (lamX + b * pf);
        this.samarium = pf > 0.01 ? 1 : 0;
        this.inventory = 1.0;
        for (int i = 0; i < decay.length; i++) decay[i] = cfg.decayAmplitudes[i] * pf;
        // bisect for the regulating-rod insertion that holds the core critical
        double lo = 0, hi = 1;
        // Sixty halvings narrow the interval to about 1e-18, below double resolution, so this
        // converges whenever reactivity falls as insertion rises.
        for (int it = 0; it < 60; it++) {
            double mid = (lo + hi) / 2.0;
            this.rodRegulating = mid;
            if (reactivity() > 0) lo = mid; else hi = mid;
        }
        this.rodTargetRegulating = this.rodRegulating;
    }

    /** S-shaped rod worth curve over insertion 0..1. */
    private static double rodCurve(double x) {
        // Smoothstep: worth is flat at both ends and steepest mid-travel, for example 0.5
        // insertion gives 0.5 worth and 0.25 gives about 0.156.
        return x * x * (3 - 2 * x);
    }

    // ==================== state queries ====================

    /** Steam void in percent: the larger of the boiling fraction and the lost inventory. */
    public double voidPercent() {
        // A core that is full but boiling and a cool core that has lost inventory both count as
        // void; the larger one wins, so the two never add together.
        return 100.0 * Math.max(clamp((coolantTemp - cfg.boilTemp) / cfg.boilSpan, 0, 1), 1.0 - inventory);
    }

    /** Net reactivity in dollars from rods, feedbacks, poisons and the positive-scram effect. */
    public double reactivity() {
        double rho = fuelReactivity + bonusReactivity - cfg.shimDollars;
        rho -= rodCurve(rodRegulating) * cfg.regulatingRodWorth * rodWorthMultiplier;
        rho -= rodCurve(rodShutdown) * cfg.shutdownRodWorth * rodWorthMultiplier;
        // Temperatures are floored so a core colder than the floor adds no more feedback than one
        // sitting right at it.
        rho += cfg.dopplerPerKelvin * (Math.max(fuelTemp, cfg.minFeedbackFuelTemp) - cfg.refFuelTemp);
        rho += cfg.coolantTempPerKelvin * (Math.max(coolantTemp, cfg.inletTemp) - cfg.refCoolantTemp);
        rho += cfg.voidPerPercent * voidPercent();
        rho -= cfg.xenonEquilibriumWorth * xenon;
        rho -= cfg.samariumEquilibriumWorth * samarium;
        // shutdown rods entering the core briefly add reactivity
        if (cfg.positiveScramDollars > 0.0 && rodShutdown > 0.0 && rodShutdown < 0.6)
            rho += cfg.positiveScramDollars * Math.sin(Math.PI * rodShutdown / 0.6);
        // The sine bump only acts while shutdown insertion is strictly between 0 and 0.6 and peaks
        // at 0.3, where it adds the full positiveScramDollars.
        return rho;
    }

    // ==================== core tick ====================

    /** Advance the core by {@code dt} simulation seconds (sub-stepped internally). */
    public void step(double dt) {
        // Sub-steps are at most 0.05 s; a 1 s step becomes 20 substeps of 0.05 s. A dt of zero
        // gives n = 0 and no work at all.
        int n = (int) Math.ceil(dt / 0.05);
        double h = dt / n;
        for (int i = 0; i < n; i++) substep(h);
    }

    private void substep(double dt) {
        // Order matters: rods move first, reactivity is computed from the new rod and temperature
        // state, then power, then heat, then damage uses the new fuel temperature.
        moveRods(dt);
        double rho = reactivity();
        lastReactivity = rho;
        kinetics(rho, dt);
        decayHeat(dt);
        xenonAndSamarium(dt);
        thermal(dt);
        damage(dt);
    }

    /** actuator dynamics. scram runs all rods in at the scram time; commanded moves follow a rate. */
    private void moveRods(double dt) {
        // The clock starts at 1e9 so a core that has never scrammed reads as scrammed long ago.
        timeSinceScram += dt;
        // While scram is held the commanded targets are ignored and both rod banks only move
        // inward; clearing scram leaves the rods wherever they got to.
        if (scram) {
            rodShutdown = Math.min(1.0, rodShutdown + dt / cfg.scramTime);
            rodRegulating = Math.min(1.0, rodRegulating + dt / cfg.scramTime);
            return;
        }
        double ds = rodTargetShutdown - rodShutdown;
        double maxS = dt * cfg.rodSpeed;
        rodShutdown += Math.abs(ds) <= maxS ? ds : Math.signum(ds) * maxS;
        double d = rodTargetRegulating - rodRegulating;
        double max = dt * cfg.rodSpeed;
        rodRegulating += Math.abs(d) <= max ? d : Math.signum(d) * max;
    }

    /**
     * kinetics in dollars. Below prompt critical the precursors relax at this
     * reactivity and power follows from them directly; at or above one dollar
     * power grows exponentially on the prompt time constant.
     */
    private void kinetics(double rho, double dt) {
        if (rho < 1.0) {
            // delayed mode: evolve precursors and solve power directly
            prompt = false;
            // Capping at 0.98 keeps 1 - r away from zero; at that cap power is 50 times the
            // precursor level.
            double r = Math.min(rho, 0.98);
            precursor *= Math.exp(cfg.lambdaDelayed * r / (1 - r) * dt);
            // The source level floors both precursors and power, so a shut-down core never decays
            // to zero and can always be restarted.
            precursor = Math.max(precursor, cfg.sourceLevel);
            power = Math.max(cfg.sourceLevel, precursor / (1 - r));
        } else {
            // prompt regime: power runs exponentially up to the cap
            prompt = true;
            // The exponent is offset by 0.5, so right at one dollar power still grows with period
            // promptTau / 0.5; growth stops at maxPromptPower.
            power = Math.min(cfg.maxPromptPower, power * Math.exp((rho - 1.0 + 0.5) / cfg.promptTau * dt));
            // On dropping back below a dollar, power is rebuilt from this 2% pool, so leaving the
            // prompt regime gives a sharp fall in power.
            precursor = Math.max(cfg.sourceLevel, power * 0.02); // keep precursors tracking power
        }
    }

    /** grouped decay heat; each group relaxes toward its share of the current power. */
    private void decayHeat(double dt) {
        double c = cfg.timeCompression;
        for (int i = 0; i < decay.length; i++) {
            double tau = cfg.decayTaus[i] / c;
            // Targets use power capped at 1.0, so a prompt excursion does not load more decay heat
            // than rated operation.
            double tgt = cfg.decayAmplitudes[i] * Math.min(power, 1.0);
            // The exact exponential update stays stable for any dt; dt equal to one tau covers
            // about 63% of the remaining gap.
            decay[i] += (tgt - decay[i]) * (1 - Math.exp(-dt / tau));
        }
    }

    /** total decay-heat fraction of rated power. */
    public double decayHeatFraction() {
        double s = 0; for (double d : decay) s += d; return s;
    }

    // ==================== Xe/I and Sm ====================

    private void xenonAndSamarium(double dt) {
        double c = cfg.timeCompression;
        double lamI = Math.log(2) / (cfg.iodineHalfLifeHours * 3600.0) * c;
        double lamX = Math.log(2) / (cfg.xenonHalfLifeHours * 3600.0) * c;
        double b = cfg.xenonBurnRatio * lamX;
        double a = lamX + b;
        // Flux is capped at 1.5 so an excursion cannot drive the poison rates without bound.
        double flux = Math.min(power, 1.5);
        double di = lamI * (flux - iodine);
        double dx = a * (cfg.xenonDirectShare * flux + (1 - cfg.xenonDirectShare) * iodine)
                - lamX * xenon - b * flux * xenon;
        iodine = Math.max(0, iodine + di * dt);
        xenon = Math.max(0, xenon + dx * dt);
        double tauSm = cfg.samariumTauHours * 3600.0 / c;
        // Samarium only builds toward 1 and is never removed here; it reaches its ceiling and
        // stays, even after shutdown.
        samarium = clamp(samarium + flux * (1 - samarium) / tauSm * dt, 0, 1);
    }

    // ==================== two-node thermal model ====================

    /**
     * Fuel and coolant nodes. Fuel heats from fission, decay and oxidation and
     * passes heat to the coolant; the coolant rejects heat through flow and the
     * heat sink. At the boiling point excess heat boils off inventory, which is
     * slowly refilled while flow and heat sink are available.
     */
    private void thermal(double dt) {
        double c = cfg.timeCompression;
        // Conductances normalised so that rated fuel-to-coolant and coolant-to-inlet differences
        // both carry a heat flow of 1.0.
        double h = 1.0 / (cfg.ratedFuelTemp - cfg.ratedCoolantTemp);
        double k = 1.0 / (cfg.ratedCoolantTemp - cfg.inletTemp);
        double cf = cfg.fuelTimeConstant * h;
        double cc = cfg.coolantTimeConstant * (h + k);

        // natural circulation remains when forced flow is lost
        double flow = Math.max(cfg.naturalCirculation, coolantFlow);

        double qDecay = decayHeatFraction();

        // uncovered fuel loses the time compression benefit on its decay heat
        double covered = clamp((inventory - 0.3) / 0.4, 0, 1);
        // With compression 10 and fully uncovered fuel, decay heat counts ten times over, because
        // it no longer sits on the compressed time scale.
        double qDecayEffective = qDecay * (1 + (c - 1) * (1 - covered));

        // zirconium oxidation heat, falling off as the hydrogen pool fills
        double qOxidation = fuelTemp > cfg.oxidationK
                ? 6.0e-4 * (fuelTemp - cfg.oxidationK) * (1 - hydrogenSaturation()) : 0.0;

        // fuel-coolant heat transfer scales with fuel coverage (min 3%)
        double toCoolant = h * (fuelTemp - coolantTemp) * Math.max(0.03, covered);
        // Removal is gated by both flow and heatSink, so a lost turbine stops heat rejection even
        // at full flow.
        double removed = k * flow * heatSink * Math.max(0.0, coolantTemp - cfg.inletTemp);

        fuelTemp += (power + qDecayEffective + qOxidation - toCoolant) / cf * dt;

        double net = toCoolant - removed;
        // The 0.5 K margin lets coolant just below boiling start boiling off inventory instead of
        // overshooting and having to cool back down.
        if (coolantTemp >= cfg.boilTemp - 0.5 && net > 0.0 && inventory > 0.0) {
            // boiling: surplus heat boils off inventory instead of raising temperature
            double latent = cfg.latentHeatSeconds / c;
            inventory = Math.max(0.0, inventory - net * dt / latent);
            coolantTemp = Math.max(coolantTemp, cfg.boilTemp);
        } else {
            coolantTemp += net / cc * dt;
            // Refill happens only below boiling and while flow and heat sink are both above 20%,
            // at 1% of inventory per second when flow is full.
            if (inventory < 1.0 && flow > 0.2 && heatSink > 0.2 && coolantTemp < cfg.boilTemp)
                inventory = Math.min(1.0, inventory + 0.01 * flow * dt);
        }
        coolantTemp = Math.max(coolantTemp, cfg.ambientTemp);
        fuelTemp = Math.max(fuelTemp, cfg.ambientTemp);
        coolantTemp -= (coolantTemp - cfg.ambientTemp) * 1.0e-5 * dt; // trace conduction
        // Caps fuel at 3200 K, so the damage thresholds have to lie below this value to be
        // reachable.
        fuelTemp = Math.min(fuelTemp, 3200.0);
    }

    /** how full the hydrogen pool is, 0..1. */
    private double hydrogenSaturation() {
        return clamp(hydrogen / 100.0, 0, 1);
    }

    // ==================== fuel-integrity damage cascade ====================

    /** damage accrues linearly above each stage's threshold. */
    private void damage(double dt) {
        // None of these stages ever heal; clad integrity, hydrogen and rod worth stay where they
        // are once the fuel cools.
        if (fuelTemp > cfg.cladRuptureK)
            cladIntegrity = Math.max(0, cladIntegrity - (fuelTemp - cfg.cladRuptureK) / 40000.0 * dt);
        if (fuelTemp > cfg.oxidationK)
            hydrogen = Math.min(100, hydrogen + (fuelTemp - cfg.oxidationK) * 0.0020 * dt);
        if (fuelTemp > cfg.controlMeltK) // control-element melt erodes rod worth
            rodWorthMultiplier = Math.max(0, rodWorthMultiplier - (fuelTemp - cfg.controlMeltK) * 5.0e-5 * dt);
    }

    /** the damage stage the fuel temperature has reached. */
    public DamageStage damageStage() {
        // Checked from the highest threshold down, so the first match is the most severe stage
        // reached.
        if (fuelTemp >= cfg.coriumK) return DamageStage.CORIUM;
        if (fuelTemp >= cfg.zircMeltK) return DamageStage.CORE_MELT;
        if (fuelTemp >= cfg.controlMeltK) return DamageStage.CORE_DEGRADATION;
        if (fuelTemp >= cfg.oxidationK) return DamageStage.OXIDATION;
        if (fuelTemp >= cfg.cladRuptureK) return DamageStage.CLAD_FAILURE;
        return DamageStage.NORMAL;
    }

    // ==================== queries ====================

    /** crude liquid-pressure indicator (bar) for the gauge: 1 atm ambient up to ~155 bar at rated coolant. */
    public double primaryPressureBar() {
        double x = clamp((coolantTemp - cfg.ambientTemp) / (cfg.ratedCoolantTemp - cfg.ambientTemp), 0, 3.0);
        // Grows with the square of the normalised coolant temperature, for example x = 1 gives 155
        // bar and the upper clamp at x = 3 gives 1387 bar.
        return 1.0 + 154.0 * x * x;
    }

    /** total thermal output (relative): fission + decay. */
    public double thermalPower() {
        return power + decayHeatFraction();
    }

    /** Electric output fraction of rated: fission power x turbine heat sink, halved
     *  once the cladding is badly damaged. */
    public double electricFraction() {
        // Only fission power counts, not decay heat, and it is capped at 1.2.
        return clamp(power, 0, 1.2) * heatSink * (cladIntegrity > 0.2 ? 1.0 : 0.5);
    }

    /** Stress units scaled by the electric output fraction. */
    public double stressUnits(double baseSU, double scale) {
        return baseSU * scale * electricFraction();
    }

    // ==================== accessors ====================

    public double power() {
        return power;
    }

    public double fuelTemp() {
        return fuelTemp;
    }

    public double coolantTemp() {
        return coolantTemp;
    }

    public double xenon() {
        return xenon;
    }

    public double iodine() {
        return iodine;
    }

    public double samarium() {
        return samarium;
    }

    public double hydrogen() {
        return hydrogen;
    }

    public double cladIntegrity() {
        return cladIntegrity;
    }

    public double rodRegulating() {
        return rodRegulating;
    }

    public double rodShutdown() {
        return rodShutdown;
    }

    public double lastReactivity() {
        return lastReactivity;
    }

    public boolean isPrompt() {
        return prompt;
    }

    public boolean isScrammed() {
        return scram;
    }

    /** regulating-rod worth currently inserted (dollars), including melt erosion. */
    public double rodReserveDollars() {
        return rodCurve(rodRegulating) * cfg.regulatingRodWorth * rodWorthMultiplier;
    }

    public double inventory() {
        return inventory;
    }

    /** event hook: set the coolant inventory fraction. */
    public void setInventory(double fraction) {
        this.inventory = clamp(fraction, 0, 1);
    }

    /** event hook: vent the accumulated hydrogen. */
    public void releaseHydrogen() {
        this.hydrogen = 0.0;
    }

    /** Fractions of rated power currently stored in each decay-heat group. */
    public double[] decayGroups() {
        return decay.clone();
    }

    // ==================== persistence ====================

    public static final int DATA_VERSION = 2;

    /** Serialize the mutable core to a flat array. */
    public double[] save() {
        // Eighteen fixed slots, the version included, followed by the decay groups; the layout
        // has to stay in step with load and DATA_VERSION.
        double[] a = new double[18 + decay.length];
        int i = 0;
        a[i++] = DATA_VERSION;
        a[i++] = rodRegulating; a[i++] = rodShutdown;
        a[i++] = precursor; a[i++] = power;
        a[i++] = iodine; a[i++] = xenon; a[i++] = samarium;
        a[i++] = fuelTemp; a[i++] = coolantTemp; a[i++] = hydrogen;
        a[i++] = cladIntegrity; a[i++] = rodWorthMultiplier;
        a[i++] = rodTargetRegulating; a[i++] = rodTargetShutdown;
        a[i++] = scram ? 1 : 0; a[i++] = timeSinceScram;
        a[i++] = inventory;
        for (double d : decay) a[i++] = d;
        return a;
    }

    /** Restore a saved state. No-ops on missing, short or wrong-version data. */
    public void load(double[] a) {
        // The version is read from slot 0 and the fixed fields begin at slot 1; a decay array of a
        // different length from a changed config is refused only when too short.
        if (a == null || a.length < 18 + decay.length || (int) a[0] != DATA_VERSION) return;
        int i = 1;
        rodRegulating = a[i++]; rodShutdown = a[i++];
        precursor = a[i++]; power = a[i++];
        iodine = a[i++]; xenon = a[i++]; samarium = a[i++];
        fuelTemp = a[i++]; coolantTemp = a[i++]; hydrogen = a[i++];
        cladIntegrity = a[i++]; rodWorthMultiplier = a[i++];
        rodTargetRegulating = a[i++]; rodTargetShutdown = a[i++];
        // Scram is restored directly without going through setScram, so timeSinceScram keeps its
        // saved value.
        scram = a[i++] > 0.5; timeSinceScram = a[i++];
        inventory = a[i++];
        for (int k = 0; k < decay.length; k++) decay[k] = a[i++];
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
