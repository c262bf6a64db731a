package com.example.goingnuclear.sim.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * The plant around the core: primary loop and steam generators, rod drives, the reactor
 * protection system and the containment. OWN runs its own pumps and steam side; DRIVEN takes
 * flow, heat sink, vessel fill and pressure from outside (the reactor block).
 */
public final class PlantSim {

    /**
     * The enum order is stored by save, so reordering breaks saved data.
     */
    public enum Mode { OWN, DRIVEN }

    /** Some trip and alarm bits; protection() sets them all in the order of PlantSnapshot. */
    private static final int FLUX_HIGH = 0, OVER_TEMPERATURE = 5, MANUAL = 9;
    /**
     * The first saved value; load ignores data that does not start with it, so a change to the
     * save layout needs a new value.
     */
    private static final double VERSION = 1;
    /** Primary loop heat capacity: rated-power seconds per kelvin. */
    private static final double LOOP_CAPACITY = 2.0;
    /**
     * Turns the boil-off share into the mass of steam relieved to the containment.
     */
    private static final double VESSEL_TONNES = 250;
    /** Reactivity noise amplitude ($): boiling, vibration, flow. */
    private static final double NOISE = 0.001;

    public final PlantConfig cfg;
    public final CoreModel core;
    private final Rng rng;
    private final Containment containment;
    private Mode mode = Mode.OWN;
    private boolean protection = true;
    private double targetReg = 1, targetShut = 1;
    private double coldLeg = 300, flow = 1, sink = 1, fill = 1, pressure, sg = 1, qSg, h2Released;
    /**
     * ines only ever rises while running; only load sets it lower.
     */
    private int tripMask, alarms, ines;

    public PlantSim(PlantConfig cfg) {
        this.cfg = cfg;
        this.core = new CoreModel(cfg);
        this.rng = new Rng(cfg.seed);
        this.containment = new Containment(cfg, rng);
        this.pressure = cfg.ratedPressure;
    }

    public void setMode(Mode m) { mode = m; }

    public void setProtectionEnabled(boolean on) { protection = on; }

    /** Sets the primary coolant (cold leg) temperature, K. */
    public void setDrivenTemperature(double k) { coldLeg = k; }

    /** DRIVEN inputs: pump flow 0..1, heat-sink share (may exceed 1), vessel fill 0..1, primary pressure (bar). */
    public void setDriven(double flowFrac, double heatSink, double coolantFrac, double pressureBar) {
        flow = clamp(flowFrac, 0, 1);
        sink = Math.max(0, heatSink);
        fill = clamp(coolantFrac, 0, 1);
        pressure = Math.max(1, pressureBar);
    }

    public void setRodTargets(double regulating, double shutdown) {
        targetReg = clamp(regulating, 0, 1);
        targetShut = clamp(shutdown, 0, 1);
    }

    public void manualTrip() {
        // The manual bit is copied into alarms even when protection is off.
        tripMask |= 1 << MANUAL;
        core.setScram(true);
    }

    /** Clears the trip; the rods then follow their targets again. */
    public void resetTrip() {
        // Clears every latched bit; if a limit is still exceeded, the next step latches it again.
        tripMask = 0;
        core.setScram(false);
    }

    /** Steady operation at power p with the loop in balance and the core critical. */
    public void startAtPower(double p) {
        resetTrip();
        // Natural circulation sets the floor on the flow; the floor of 0.05 on the sink keeps the
        // division finite.
        double fe = Math.max(cfg.naturalCirculation, flow);
        double mean = cfg.sinkTemp + p * (cfg.ratedCoolantTemp - cfg.sinkTemp) / Math.max(0.05, sink);
        // With p = 1 and sink = 1, mean = 548 + 35 = 583 K and the cold leg = 583 - 18 = 565 K,
        // the design inlet.
        coldLeg = mean - p * (cfg.ratedCoolantTemp - cfg.inletTemp) / fe;
        core.settle(p, coldLeg, flow, pressure, fill);
        qSg = p;
        sg = Math.min(1, sink);
        // Targets equal to the present positions, so the rods stay put; the shutdown bank is fully
        // out.
        targetReg = core.rodRegulating();
        targetShut = 0;
    }

    public void step(double dt) {
        if (mode == Mode.OWN) {
            flow = 1;
            sink = 1;
            fill = Math.max(0, fill - boilOffRate() * dt);
            double heatUp = clamp((core.outletTemp() - 300) / (cfg.inletTemp - 300), 0, 1);
            // Pressure runs from 1 bar cold to rated at the inlet temperature, times 0.4 to 1 by
            // fill: 155 bar full, 62 bar empty.
            pressure = (1 + (cfg.ratedPressure - 1) * heatUp * heatUp) * (0.4 + 0.6 * fill);
        }
        // steam generator level falls when the steam side takes less than it is given
        sg += (Math.min(1, sink) - sg) * dt / 30;
        // Protection runs before the rods move, so a trip found this step already drives them in.
        protection();
        moveRods(dt);
        core.noise = NOISE * rng.signed();
        core.step(dt, coldLeg, flow, pressure, fill);

        // primary loop: core heat in, steam generators out towards the secondary temperature
        double mean = (coldLeg + core.outletTemp()) / 2;
        // At the rated mean temperature this equals sink, the heat the steam generators take as a
        // fraction of rated.
        qSg = sink * Math.max(0, mean - cfg.sinkTemp) / (cfg.ratedCoolantTemp - cfg.sinkTemp);
        // Two rated-power seconds per kelvin: a net surplus of full power heats the loop 0.5 K/s.
        // The small last term pulls it toward 293 K.
        coldLeg += (core.heatToCoolant() - core.boil() - qSg) * dt / LOOP_CAPACITY - (coldLeg - 293) * 1e-5 * dt;

        // hydrogen and relieved steam go to the containment
        double h2 = core.hydrogenKg();
        // Steam is relieved only above 110 % of rated pressure.
        double steam = pressure > 1.1 * cfg.ratedPressure ? boilOffRate() * VESSEL_TONNES : 0;
        // Only the hydrogen made since the last step is passed on; h2Released holds the total
        // already handed over.
        containment.step(dt, steam, Math.max(0, h2 - h2Released), containment.pressure() > 1.5, true);
        h2Released = h2;
    }

    /** Limits of the protection system: trips latch only while it is on; alarms always show. */
    private void protection() {
        // hot is the outlet temperature above its rated value (the rated mean plus 18 K).
        double p = core.power(), rated = cfg.ratedPressure, hot = core.outletTemp() - cfg.ratedCoolantTemp - 18;
        // A period of 1e9 s stands for steady or falling power.
        double cont = containment.pressure(), period = core.omega() > 0 ? 1 / core.omega() : 1e9;
        boolean atPower = p > 0.1, counting = p > 1e-6;
        // Argument i becomes bit i, in the bit order of PlantSnapshot; bit 8 is the turbine trip
        // on a lost heat sink.
        int trip = bits(p > 1.09, pressure > 1.1 * rated, atPower && pressure < 0.85 * rated,
                atPower && flow < cfg.tripLowFlow, atPower && sg < 0.25, hot > 12,
                counting && period < 10, cont > 1.3, atPower && sink < 0.1);
        int warn = bits(p > 1.03, pressure > 1.05 * rated, atPower && pressure < 0.9 * rated,
                atPower && flow < cfg.tripLowFlow + 0.05, atPower && sg < 0.4, hot > 5,
                counting && period < 20, cont > 1.1, atPower && sink < 0.5);
        // Alarms show trips and warnings even when protection is off.
        alarms = trip | warn | (tripMask & 1 << MANUAL);
        // Bits only accumulate; only resetTrip clears them.
        if (protection) tripMask |= trip;
        if (tripMask != 0) core.setScram(true);
        // INES level 1 needs a flux or temperature trip condition while protection is off; the
        // level never falls.
        ines = Math.max(ines, ines(!protection && (trip & (1 << FLUX_HIGH | 1 << OVER_TEMPERATURE)) != 0));
    }

    private static int bits(boolean... b) {
        int m = 0;
        for (int i = 0; i < b.length; i++) if (b[i]) m |= 1 << i;
        return m;
    }

    /** INES level of the present state: 1 over power or temperature unprotected, up to 7 melt with the containment lost. */
    private int ines(boolean unprotected) {
        double melt = core.meltFraction(), dmg = core.claddingDamage();
        boolean lost = containment.breached();
        if (melt > 0.3 && lost) return 7;
        if (melt > 0.1 && lost) return 6;
        if (melt > 0.1) return 5;
        if (melt > 0) return 4;
        if (dmg > 0.1 || containment.burned()) return 3;
        if (dmg > 0 || containment.pressure() > cfg.containmentDesignBar) return 2;
        return unprotected ? 1 : 0;
    }

    /** Rods go in over scramTime on a trip, otherwise toward their targets at rodSpeed. */
    private void moveRods(double dt) {
        double reg = core.rodRegulating(), shut = core.rodShutdown();
        if (core.scrammed()) {
            // During a scram the targets are ignored and both banks move in together.
            core.setRodsInstant(reg + dt / cfg.scramTime, shut + dt / cfg.scramTime);
            return;
        }
        double s = cfg.rodSpeed * dt;
        // Each bank moves toward its target by at most rodSpeed·dt, for example 0.0015 of the
        // stroke in a 0.1 s step.
        core.setRodsInstant(reg + clamp(targetReg - reg, -s, s), shut + clamp(targetShut - shut, -s, s));
    }

    /** Coolant flow as a share of rated, and the primary pressure in bar. */
    public double flow() { return flow; }

    public double pressure() { return pressure; }

    /** Fraction of the vessel boiled off per second (compressed time). */
    public double boilOffRate() {
        // Boiling at rated power with compression 60 and 6000 s gives 0.01 of the vessel per game
        // second.
        return core.boil() * cfg.timeCompression / cfg.vesselBoilSeconds;
    }

    /** Asymptotic period at the present reactivity (s): positive rising, negative falling, infinite steady. */
    public double stablePeriodSeconds() {
        return core.stablePeriod();
    }

    public PlantSnapshot snapshot() {
        // Steam flow is capped at 1.2 of rated in the snapshot.
        return core.snapshot(sg, Math.min(1.2, qSg), coldLeg, containment.pressure(), tripMask, alarms, ines);
    }

    public double[] save() {
        // The order here is the order load reads back. The random state is split into 32-bit
        // halves, since a double holds only 53 bits exactly.
        List<Double> a = new ArrayList<>(List.of(VERSION, (double) mode.ordinal(), protection ? 1.0 : 0.0,
                targetReg, targetShut, coldLeg, flow, sink, fill, pressure, sg, qSg, h2Released,
                (double) tripMask, (double) alarms, (double) ines,
                (double) (rng.state() >>> 32), (double) (rng.state() & 0xFFFFFFFFL)));
        core.save(a);
        containment.save(a);
        double[] out = new double[a.size()];
        for (int i = 0; i < out.length; i++) out[i] = a.get(i);
        return out;
    }

    /** Restores what save wrote; data of another version or length is ignored. */
    public void load(double[] a) {
        // The length check builds a fresh save, so core and containment data must also match in
        // size.
        if (a == null || a.length == 0 || a[0] != VERSION || a.length != save().length) return;
        int i = 1;
        mode = Mode.values()[(int) a[i++]];
        protection = a[i++] > 0.5;
        targetReg = a[i++]; targetShut = a[i++]; coldLeg = a[i++]; flow = a[i++]; sink = a[i++]; fill = a[i++];
        pressure = a[i++]; sg = a[i++]; qSg = a[i++]; h2Released = a[i++];
        tripMask = (int) a[i++]; alarms = (int) a[i++]; ines = (int) a[i++];
        // The low half was stored as an unsigned 32-bit value, so it fits into the low bits
        // without sign bits.
        rng.setState((long) a[i++] << 32 | (long) a[i++]);
        // The core reads from i onward, and its result gives the containment its starting index.
        containment.load(a, core.load(a, i));
    }

    private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }
}
