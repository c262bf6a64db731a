// Stand-in for catnip: the way an input hint points.
package net.createmod.catnip.math;

public enum Pointing {
    /**
     * Catnip also has UP and RIGHT.
     */
    LEFT, DOWN
}
