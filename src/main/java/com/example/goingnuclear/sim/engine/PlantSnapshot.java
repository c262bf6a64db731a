package com.example.goingnuclear.sim.engine;

/**
 * What the plant reads at one instant. Reactivities are signed contributions in dollars (poisons
 * and boron negative); rodReserveDollars is what full insertion would still take away. Powers are
 * fractions of rated, temperatures kelvin, voidPercent percent, axialOffset (top - bottom) / total.
 * Bits of tripMask and alarms: 0 flux_high, 1 pressure_high, 2 pressure_low, 3 flow_low,
 * 4 sg_level_low, 5 over_temperature, 6 flux_rate_high, 7 containment_high, 8 turbine_trip,
 * 9 manual, 10 no_dc (never set: the plant has no DC buses).
 */
public record PlantSnapshot(
        double reactivityDollars, double rodReserveDollars, double xenonWorth, double feedbackDollars,
        double fuelDollars, double boronWorth, double samariumWorth, double boronPpm, double minDnbr,
        double voidPercent, double axialOffset, double thermalPower, double sgLevel, double electricFraction,
        double power, double decayHeat, double steamFlow, double hotLegK, double coldLegK, double maxFuelK,
        double maxCladK, double meanFuelK, double rodRegulating, double rodShutdown, double meltFraction,
        double claddingDamage, double hydrogenKgTotal, double containmentBar, boolean prompt,
        int tripMask, int alarms, int inesLevel) {
}
