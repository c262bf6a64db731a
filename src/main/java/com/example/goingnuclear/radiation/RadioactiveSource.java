package com.example.goingnuclear.radiation;

/**
 * A block entity that doses nearby players as one point source at its
 * centre (within 24 blocks); its slots, if any, are not counted apart.
 */
public interface RadioactiveSource {
    /**
     * One emission stands for everything the block holds.
     */
    RadioSources.Emission emission();
}
