package com.example.goingnuclear.sim.engine;

/**
 * What the physics desk shows of the new model, worked out by {@link ReactorPhysics#analyze} and
 * laid into the ext block by reactor.PhysicsExt. Reactivities in dollars unless named pcm.
 */
public final class PhysicsReadout {
    // Kinetics
    public double rhoPcm, periodSeconds, startupRate, kEff, multiplication;
    /**
     * Also set when the reactivity reaches one dollar, whatever the snapshot says.
     */
    public boolean prompt;
    /**
     * Shutdown margin is the reactivity in dollars with both banks fully in; criticalPosition is
     * -1 or 2 when no insertion makes the core critical.
     */
    public double shutdownMargin, criticalPosition;
    /** Feedback coefficients: pcm/K (Doppler, moderator), pcm/% void, pcm/ppm boron. */
    public double alphaDoppler, alphaModerator, alphaVoid, alphaBoron;
    /**
     * Total delayed fraction, and the prompt generation time in seconds.
     */
    public double beta, genTime;
    /** Each delayed group's share of the delayed neutrons now emitted. */
    public final double[] groupShare = new double[6];
    // Neutronics, in MW, /s, /cm, n/cm²s and /cm³
    public double thermalMW, fissionRate, sigmaF, flux, neutronDensity;
    // Heat balance: kg/s, kJ/kg·K, MW, K, kW/m, kW/m, -, K
    public double massFlow, cp, heatMW, subcooling, linearHeat, linearHeatMax, fq, pelletDelta;
    public double carnot, efficiency, electricMW;
    // Decay heat: model and Way–Wigner fractions (WW < 0 while running), times in real seconds
    public double decayModel, wayWigner, sinceShutdown, operatingSeconds;
    // Xenon: relative levels, the peak after a shutdown now (hours, < 0 none), the dead time (hours)
    public double xenon, iodine, xenonEq, peakHours, peakWorth, deadFrom, deadTo, restartDollars, timeCompression;
    /** Xenon worth in dollars over the next 48 h with the core shut down, 32 samples. */
    public final double[] xenonWorth = new double[32];
}
