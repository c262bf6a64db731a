package com.example.goingnuclear.sim;

/** How far the fuel has degraded, in order of severity (ReactorSim.damageStage). */
public enum DamageStage {
    /**
     * The constants are declared in rising severity, so comparing ordinals orders the stages.
     */
    NORMAL,
    CLAD_FAILURE,
    OXIDATION,
    CORE_DEGRADATION,
    CORE_MELT,
    CORIUM
}
