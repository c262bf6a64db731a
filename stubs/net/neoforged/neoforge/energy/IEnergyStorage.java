// Stand-in for NeoForge: a store of energy (FE) that can receive and give it.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    /** Returns the amount received (or, simulated, that would be). */
    int receiveEnergy(int toReceive, boolean simulate);

    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
