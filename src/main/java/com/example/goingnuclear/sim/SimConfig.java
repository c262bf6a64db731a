package com.example.goingnuclear.sim;

/**
 * Constants of the lumped core in {@link ReactorSim}: a water-moderated core of the usual kind.
 * Temperatures in K, reactivities in dollars, times in seconds unless the name says hours.
 */
public final class SimConfig {

    // Decay heat in five groups; the amplitudes add up to 0.07 of rated power and the time
    // constants span seconds to a day, close to Way–Wigner after long operation.
    public double[] decayTaus = {4.0, 60.0, 900.0, 1.2e4, 1.5e5};
    /**
     * Each entry pairs with decayTaus by index, so both need five entries:
     * 0.022+0.018+0.014+0.010+0.006 = 0.07.
     */
    public double[] decayAmplitudes = {0.022, 0.018, 0.014, 0.010, 0.006};

    // Core condition. Coolant enters at the inlet and leaves the core near the rated mean.
    public double fuelExcessDollars = 10.0;
    public double ambientTemp = 300.0;
    public double inletTemp = 565.0;
    public double ratedCoolantTemp = 585.0;
    /**
     * The rated fuel runs 315 K above the rated coolant (900 − 585).
     */
    public double ratedFuelTemp = 900.0;

    // Poisons. With burn ratio 2.4 the full-power xenon burns at 2.4 times its decay rate.
    public double xenonHalfLifeHours = 9.14;
    public double iodineHalfLifeHours = 6.57;
    public double xenonBurnRatio = 2.4;
    public double xenonDirectShare = 0.05;
    public double samariumTauHours = 300.0;
    public double timeCompression = 60.0;

    // Boiling at 155 bar; the full inventory boils off in an hour of rated power.
    public double boilTemp = 618.0;
    /**
     * 618 K is about 345 °C.
     */
    public double boilSpan = 25.0;
    public double latentHeatSeconds = 3600.0;

    // Rods: the regulating bank alone holds the cold clean core (12 > 10 dollars).
    public double shimDollars = 0.0;
    /**
     * Against the 10-dollar excess, the regulating bank alone leaves 2 dollars of margin, and the
     * shutdown bank adds 8 more.
     */
    public double regulatingRodWorth = 12.0;
    public double shutdownRodWorth = 8.0;
    public double positiveScramDollars = 0.0;
    public double scramTime = 2.5;
    public double rodSpeed = 0.015;

    // Feedback: about 1.5 dollars of Doppler and 0.6 dollars of moderator defect at rated power.
    public double dopplerPerKelvin = -0.0025;
    /**
     * (900 − 293) × 0.0025 ≈ 1.5 dollars, the Doppler figure above.
     */
    public double minFeedbackFuelTemp = 293.0;
    public double refFuelTemp = 293.0;
    public double coolantTempPerKelvin = -0.03;
    /**
     * (585 − 565) × 0.03 = 0.6 dollars of moderator defect.
     */
    public double refCoolantTemp = 565.0;
    public double voidPerPercent = -0.1;
    public double xenonEquilibriumWorth = 3.5;
    public double samariumEquilibriumWorth = 0.9;

    // Kinetics: one-group delayed constant, source level, and the prompt time constant Λ/β.
    public double lambdaDelayed = 0.08;
    public double sourceLevel = 1e-7;
    public double maxPromptPower = 20.0;
    /**
     * Λ/β in seconds, the prompt time constant.
     */
    public double promptTau = 0.003;

    // Thermal time constants and the natural-circulation floor of the flow.
    public double fuelTimeConstant = 5.0;
    public double coolantTimeConstant = 8.0;
    public double naturalCirculation = 0.05;

    // Damage thresholds of the fuel temperature, in rising order and below the 3200 K cap.
    public double cladRuptureK = 1500.0;
    /**
     * Each threshold must stay above the one before it and below 3200 K.
     */
    public double oxidationK = 1700.0;
    public double controlMeltK = 2000.0;
    public double zircMeltK = 2100.0;
    public double coriumK = 2850.0;
}
