package com.example.goingnuclear.sim.engine;

/**
 * Reactor physics for the operator: the inhour equation between reactivity and stable period,
 * k-effective, Way–Wigner decay heat, the xenon outlook after a shutdown, and the readout of the
 * physics desk worked out from the plant.
 */
public final class ReactorPhysics {

    /**
     * Static methods only.
     */
    private ReactorPhysics() {}

    /** Energy per fission (200 MeV, J), U-235 fission cross-section (cm²), thermal neutron speed (cm/s). */
    static final double FISSION_J = 3.204e-11, SIGMA_F = 585e-24, NEUTRON_SPEED = 2.2e5;
    /** Uranium atoms per cm³ of the core (UO2 at a fuel volume share of 0.3), and core volume per MW (cm³). */
    static final double URANIUM_PER_CM3 = 0.3 * 2.32e22, CM3_PER_MW = 1.0e4;
    /** Mean linear heat rate of a fuel rod at rated power (kW/m) and the UO2 conductivity (W/m·K). */
    static final double LINEAR_HEAT = 16.7, FUEL_CONDUCTIVITY = 3.0;
    /** Condenser temperature (K) and the net efficiency at rated power. */
    static final double CONDENSER_K = 308, RATED_EFFICIENCY = 0.33;
    /** Xenon outlook: hours shown on the desk, and hours searched for the peak and the dead time. */
    static final double OUTLOOK_H = 48, SEARCH_H = 72;

    /**
     * Everything the physics desk shows, from the plant, its snapshot and the decay-heat clock.
     */
    public static PhysicsReadout analyze(PlantSim plant, PlantSnapshot s, History h) {
        PlantConfig cfg = plant.cfg;
        CoreModel core = plant.core;
        PhysicsReadout r = new PhysicsReadout();
        // pcm per dollar: 0.0065 gives 650.
        double beta = core.betaTotal(), rho = s.reactivityDollars(), pcm = beta * 1e5;

        // kinetics
        r.beta = beta;
        r.genTime = cfg.genTime;
        r.rhoPcm = rho * pcm;
        r.prompt = s.prompt() || rho >= 1;
        r.periodSeconds = periodSeconds(rho, cfg.beta, cfg.lambda, cfg.genTime);
        // Startup rate in decades per minute: 60 / ln 10 = 26.06, divided by the period; zero for
        // an infinite period.
        r.startupRate = Double.isFinite(r.periodSeconds) ? 26.06 / r.periodSeconds : 0;
        r.kEff = kEff(rho, beta);
        // Subcritical multiplication; 1e9 stands in when the core is critical or above.
        r.multiplication = r.kEff < 1 ? 1 / (1 - r.kEff) : 1e9;
        r.shutdownMargin = core.reactivityWithRods(1, 1);
        r.criticalPosition = criticalPosition(core);
        // The 250 K floor keeps the square root away from zero.
        double tf = Math.max(250, s.meanFuelK());
        // Derivative of kDoppler·√T: at 900 K, -0.24 / 60 = -0.004 $/K, about -2.6 pcm/K.
        r.alphaDoppler = cfg.kDoppler / (2 * Math.sqrt(tf)) * pcm;
        r.alphaModerator = cfg.kModerator * pcm;
        r.alphaVoid = cfg.kVoid * pcm;
        r.alphaBoron = cfg.boronWorthPerPpm * pcm;
        // Each group's share of the delayed neutrons on the stable period: βᵢλᵢ/(λᵢ+ω).
        double omega = 1 / r.periodSeconds, sum = 0;
        for (int i = 0; i < 6; i++) sum += r.groupShare[i] = cfg.beta[i] * cfg.lambda[i] / (cfg.lambda[i] + omega);
        for (int i = 0; i < 6; i++) r.groupShare[i] /= sum;

        // neutronics: fission rate, macroscopic cross-section, flux and neutron density
        double fissionW = Math.max(0, s.power()) * cfg.ratedThermalMW * 1e6;
        double enrichment = core.enrichment();
        r.thermalMW = s.thermalPower() * cfg.ratedThermalMW;
        r.fissionRate = fissionW / FISSION_J;
        // Enrichment is in percent.
        r.sigmaF = URANIUM_PER_CM3 * enrichment / 100 * SIGMA_F;
        // Core volume is CM3_PER_MW times the rated MW.
        r.flux = r.fissionRate / (r.sigmaF * CM3_PER_MW * cfg.ratedThermalMW);
        r.neutronDensity = r.flux / NEUTRON_SPEED;

        // heat balance: Q = ṁ·cp·ΔT
        double hot = s.hotLegK(), cold = s.coldLegK(), rise = hot - cold;
        // The outlet sits as far above the mean as the inlet sits below, so 2 × 18 = 36 K.
        double ratedRise = 2 * (cfg.ratedCoolantTemp - cfg.inletTemp);
        r.cp = cpWater((hot + cold) / 2 - 273.15);
        // Rated mass flow scaled by pump flow: 3e6 kW / (5.75 × 36) is about 14,500 kg/s.
        r.massFlow = plant.flow() * cfg.ratedThermalMW * 1e3 / (cpWater(cfg.ratedCoolantTemp - 273.15) * ratedRise);
        r.heatMW = r.massFlow * r.cp * rise / 1e3;
        // Saturation taken as 100·P^0.25 °C: at 155 bar about 353 °C, or 626 K.
        r.subcooling = 273.15 + 100 * Math.pow(plant.pressure(), 0.25) - hot;
        double axial = 0;
        for (double v : core.shape()) axial = Math.max(axial, v);
        r.fq = cfg.radialPeaking * axial;
        r.linearHeat = Math.max(0, s.thermalPower()) * LINEAR_HEAT;
        r.linearHeatMax = r.fq * r.linearHeat;
        // Centre-to-surface pellet temperature rise q'/(4πk): 16,700 / 37.7 is about 443 K at
        // rated.
        r.pelletDelta = r.linearHeat * 1e3 / (4 * Math.PI * FUEL_CONDUCTIVITY);
        r.carnot = Math.max(0, 1 - CONDENSER_K / hot);
        // The turbines turn the heat the steam generators take (electricFraction of rated) into power.
        r.efficiency = s.electricFraction() > 0.01 ? Math.min(r.carnot, RATED_EFFICIENCY) : 0;
        r.electricMW = r.efficiency * s.electricFraction() * cfg.ratedThermalMW;

        // decay heat
        r.decayModel = s.decayHeat();
        // -1 marks the running state; otherwise the fraction is scaled by the recent power p0.
        r.wayWigner = h.running ? -1 : h.p0 * wayWigner(h.sinceShutdown, h.operatingSeconds);
        r.sinceShutdown = h.sinceShutdown;
        r.operatingSeconds = h.operatingSeconds;

        // xenon: now, at equilibrium for this power, and the outlook with the core shut down now
        double x0 = core.meanXenon(), i0 = core.meanIodine(), burn = cfg.xenonBurnRatio;
        double p = Math.max(0, Math.min(2, s.power()));
        // Dollars per unit of xenon, from the present snapshot and never positive; the config
        // worth is used when xenon is near zero.
        double worth = x0 > 0.01 ? Math.min(0, s.xenonWorth() / x0) : -cfg.xenonWorth; // $ per unit of xenon
        r.xenon = x0;
        r.iodine = i0;
        // At p = 1 this gives 1; at p = 0.5, 1.8 / 2.3 is about 0.78.
        r.xenonEq = (1 + burn) * p / (1 + burn * p);
        // Reactivity with both banks out: the most a restart could have.
        r.restartDollars = core.reactivityWithRods(0, 0);
        r.timeCompression = cfg.timeCompression;
        // Samples 0 to 48 h in steps of 48/31 h.
        for (int i = 0; i < 32; i++) r.xenonWorth[i] = worth * xenonAfter(cfg, x0, i0, OUTLOOK_H * i / 31);
        double peak = x0, peakAt = 0, from = -1, to = -1;
        // Steps of 0.1 h; the 1e-9 keeps the final sample despite rounding in t.
        for (double t = 0; t <= SEARCH_H + 1e-9; t += 0.1) {
            double x = xenonAfter(cfg, x0, i0, t);
            if (x > peak) { peak = x; peakAt = t; }
            // restart margin: rods-out reactivity now, less the xenon gained since
            if (r.restartDollars + worth * (x - x0) < 0) {
                if (from < 0) from = t;
                to = t;
            }
        }
        // A peak at t = 0 means xenon only falls from now, shown as -1.
        r.peakHours = peakAt > 0 ? peakAt : -1;
        r.peakWorth = worth * peak;
        r.deadFrom = from;
        // A dead time still running at the end of the search is shown as lasting to 72 h.
        r.deadTo = to >= SEARCH_H - 0.1 ? SEARCH_H : to;
        return r;
    }

    /**
     * Mean xenon (relative to rated equilibrium) t hours after a shutdown from iodine i0 and
     * xenon x0: the I → Xe chain without flux, X(t) = A·e^−λI·t + B·e^−λX·t.
     */
    static double xenonAfter(PlantConfig cfg, double x0, double i0, double hours) {
        // Decay constants per hour.
        double li = Math.log(2) / cfg.iodineHalfLifeHours, lx = Math.log(2) / cfg.xenonHalfLifeHours;
        // iodine feeds xenon at (1 + burn ratio)·λX per unit, the share not made directly in fission
        double a = (1 + cfg.xenonBurnRatio) * lx * (1 - cfg.xenonDirectShare) * i0 / (lx - li);
        // At t = 0 this returns x0.
        return a * Math.exp(-li * hours) + (x0 - a) * Math.exp(-lx * hours);
    }

    /**
     * Regulating-bank insertion (0..1) at which the core would be critical with the shutdown bank
     * out; -1 when even fully out it stays subcritical, 2 when fully in it is still critical.
     */
    static double criticalPosition(CoreModel core) {
        // Relies on reactivity falling as the bank goes in.
        if (core.reactivityWithRods(0, 0) < 0) return -1;
        if (core.reactivityWithRods(1, 0) >= 0) return 2;
        double lo = 0, hi = 1;
        // 30 halvings narrow the position to about 1e-9 of the stroke.
        for (int i = 0; i < 30; i++) {
            double mid = (lo + hi) / 2;
            if (core.reactivityWithRods(mid, 0) > 0) lo = mid; else hi = mid;
        }
        return (lo + hi) / 2;
    }

    /** Specific heat of pressurised water (kJ/kg·K) at a temperature in °C; it climbs toward saturation. */
    static double cpWater(double celsius) {
        // Clamped to 0..340 °C: 4.18 at 0 °C, about 5.75 at 310 °C.
        return 4.18 + 3e-9 * Math.pow(Math.max(0, Math.min(340, celsius)), 3.5);
    }

    /** Multiplication factor for a reactivity in dollars: ρ = (k−1)/k, so k = 1/(1−ρ$·β). */
    public static double kEff(double rhoDollars, double betaEff) {
        // ρ is capped at 0.9 so k stays finite (at most 10).
        return 1 / (1 - Math.min(0.9, rhoDollars * betaEff));
    }

    /** Inhour equation: the reactivity in dollars whose stable period is 1/omega. */
    public static double inhourRho(double omega, double[] beta, double[] lambda, double genTime) {
        // At omega 0 this gives 0; dividing by the summed betas turns the result into dollars.
        double rho = omega * genTime, sum = 0;
        for (int i = 0; i < beta.length; i++) {
            rho += beta[i] * omega / (omega + lambda[i]);
            sum += beta[i];
        }
        return rho / sum;
    }

    /**
     * Stable period in seconds for a reactivity in dollars: the root of the inhour equation with
     * the largest omega, found by bisection (the equation rises steadily on that branch).
     * Infinite at zero reactivity; negative and never shorter than the longest group's 1/λ below it.
     */
    public static double periodSeconds(double rhoDollars, double[] beta, double[] lambda, double genTime) {
        // Zero, infinite and NaN reactivity all give an infinite period.
        if (rhoDollars == 0 || !Double.isFinite(rhoDollars)) return Double.POSITIVE_INFINITY;
        double lo, hi;
        if (rhoDollars > 0) {
            lo = 0;
            hi = 1;
            // Doubles the upper bound until it brackets the reactivity, at most 60 times.
            for (int i = 0; i < 60 && inhourRho(hi, beta, lambda, genTime) < rhoDollars; i++) hi *= 2;
        } else {
            double slowest = Double.MAX_VALUE;
            for (double l : lambda) slowest = Math.min(slowest, l);
            // Below zero the root lies between -λmin and 0, so the period is never shorter than
            // -1/0.0124 ≈ -80.6 s.
            lo = -slowest;
            hi = 0;
        }
        for (int i = 0; i < 100; i++) {
            double mid = (lo + hi) / 2;
            if (inhourRho(mid, beta, lambda, genTime) < rhoDollars) lo = mid; else hi = mid;
        }
        // 2 / (lo + hi) is 1 / mid.
        return 2 / (lo + hi);
    }

    /**
     * Way–Wigner decay heat after a shutdown, as a fraction of the power before it:
     * 0.0622·[t^−0.2 − (t+T)^−0.2] for t seconds after T seconds of operation.
     */
    public static double wayWigner(double secondsSinceShutdown, double operatingSeconds) {
        // Zero, negative or NaN operating time gives no decay heat.
        if (!(operatingSeconds > 0)) return 0;
        // The fit holds from about ten seconds on; below one second it is held at its one-second value.
        double t = Math.max(1, secondsSinceShutdown);
        // One hour after long operation: 3600^-0.2 ≈ 0.194, times 0.0622, is about 1.2 % of the
        // earlier power.
        return 0.0622 * (Math.pow(t, -0.2) - Math.pow(t + operatingSeconds, -0.2));
    }

    /** Operating and shutdown clock for the decay heat, in real (uncompressed) seconds. */
    public static final class History {
        /** Running power above which the core counts as started, and below which it counts as shut down. */
        static final double START = 0.02, STOP = 0.01;
        /** A fall below this share of the recent power is a shutdown (a trip). */
        static final double TRIP_SHARE = 0.15;
        /** Time constant (game s) of the recent power p0. */
        static final double P0_SECONDS = 30;

        public double operatingSeconds, sinceShutdown, p0;
        public boolean running;

        /** Advances dt game seconds at this fission power; the clocks run timeCompression times faster. */
        public void step(double dt, double power, double timeCompression) {
            // A restart has to pass the trip line too, so the falling power after a trip never
            // counts as a new start.
            if (!running && power >= Math.max(START, TRIP_SHARE * p0)) {
                // p0 restarts at the power that started the core.
                running = true;
                p0 = power;
            } else if (running && (power < STOP || power < TRIP_SHARE * p0)) {
                // Stopping below 0.01 but starting only above 0.02 keeps the state from flickering
                // near the line.
                running = false;
                sinceShutdown = 0;
            }
            if (running) {
                operatingSeconds += dt * timeCompression;
                sinceShutdown = 0;
                // First-order lag of 30 game seconds; the weight is capped at 1 for long steps.
                p0 += (power - p0) * Math.min(1, dt / P0_SECONDS);
            } else {
                // Compressed, like the operating clock.
                sinceShutdown += dt * timeCompression;
            }
        }
    }
}
