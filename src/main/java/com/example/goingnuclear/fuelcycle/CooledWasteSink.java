package com.example.goingnuclear.fuelcycle;

/**
 * A machine that can accept cooled spent fuel.
 */
public interface CooledWasteSink {
    /**
     * Units of space left for a transfer; zero means nothing may be sent.
     */
    int freeSpace();

    void receive(SpentFuelStore.Transfer transfer);
}
