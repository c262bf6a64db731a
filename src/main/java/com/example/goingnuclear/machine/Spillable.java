package com.example.goingnuclear.machine;

/**
 * A block entity holding radioactive fluid. {@link MachineBlock} spills it as contamination when
 * the block is removed.
 */
public interface Spillable {
    /** Radioactive fluid held, in mB. */
    int radioactiveVolume();
}
