package com.example.goingnuclear.sim.engine;

/**
 * Seeded random source of a plant (SplitMix64). Its state is saved with the plant, so a reloaded
 * plant goes on varying exactly as it would have.
 */
public final class Rng {

    private long state;

    public Rng(long seed) {
        this.state = seed;
    }

    /**
     * Only the state changes between calls; the mixing lines derive each output from it without
     * feeding back.
     */
    private long next() {
        long z = (state += 0x9E3779B97F4A7C15L);
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** Uniform in [0, 1). */
    private double nextDouble() { return (next() >>> 11) * 0x1.0p-53; }

    /** True with probability p. */
    public boolean chance(double p) { return nextDouble() < p; }

    /** Uniform in [-1, 1). */
    public double signed() { return 2.0 * nextDouble() - 1.0; }

    /**
     * Saved and restored as-is, so restoring a state replays exactly the draws that followed it.
     */
    long state() { return state; }

    void setState(long s) { state = s; }
}
