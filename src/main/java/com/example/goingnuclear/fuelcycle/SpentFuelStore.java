package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.radiation.RadioSources;
import com.example.goingnuclear.registry.ModFluids;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Spent fuel solution and its activity, kept in three pools that decay at their own rates:
 * short-lived (fresh fuel is hot until it has cooled), medium-lived and long-lived. Fluid and
 * activity move together: taking a share of the fluid takes the same share of each pool.
 */
public class SpentFuelStore {

    /** Activity per mB of fuel fresh from the reactor, in Bq. Short-lived is hot: 1e9 Bq/mB and
     *  more blocks reprocessing, so fresh fuel needs two short half-lives to cool. */
    private static final double FRESH_SHORT_PER_MB = 4.0e9;
    /**
     * Fresh fuel also brings medium- and long-lived activity, which stays after cooling.
     */
    private static final double FRESH_MEDIUM_PER_MB = 2.0e8;
    private static final double FRESH_LONG_PER_MB = 2.0e7;

    /** Half-lives in ticks: a quarter of a day, 30 days (as the plant's waste) and 100 years. */
    private static final double SHORT_HALF_LIFE = 6_000;
    /**
     * A game day is 24,000 ticks. Cooling fresh fuel past the limit takes about 12,000 ticks, two
     * short half-lives.
     */
    private static final double MEDIUM_HALF_LIFE = 30.0 * 24_000;
    private static final double LONG_HALF_LIFE = 100.0 * 365 * 24_000;

    public final FluidTank tank;
    /**
     * Activity in Bq for the whole tank, not per mB. It must move in step with the tank contents.
     */
    public double shortBq, mediumBq, longBq;

    /** Fuel and its activity on the way from one store to another. */
    public record Transfer(int mb, double shortBq, double mediumBq, double longBq) {}

    public SpentFuelStore(int capacityMb) {
        tank = new FluidTank(capacityMb, fs -> fs.getFluid() == ModFluids.SPENT_FUEL_SOLUTION.get());
    }

    /** Takes up to mb of fuel with its share of every pool. */
    public Transfer take(int mb) {
        int have = tank.getFluidAmount();
        // A negative request takes nothing, and a request over the amount held takes all of it.
        int n = Math.min(Math.max(0, mb), have);
        if (n <= 0) return new Transfer(0, 0, 0, 0);
        // The share is worked out from the amount before draining. Holding 1000 mB and taking 250
        // gives f = 0.25.
        double f = (double) n / have;
        Transfer t = new Transfer(n, shortBq * f, mediumBq * f, longBq * f);
        tank.drain(n, IFluidHandler.FluidAction.EXECUTE);
        // An empty tank also zeroes the pools, so leftover floating-point remainders cannot stay
        // without fluid.
        if (tank.isEmpty()) {
            // nothing left to carry activity; also clears rounding leftovers
            shortBq = mediumBq = longBq = 0;
        } else {
            shortBq -= t.shortBq();
            mediumBq -= t.mediumBq();
            longBq -= t.longBq();
        }
        return t;
    }

    /** Adds a transfer; a part that does not fit is lost with its share of the activity. */
    public void give(Transfer t) {
        if (t.mb() <= 0) return;
        // The tank may take less than offered. If 100 of a 400 mB transfer fit, a quarter of its
        // activity is kept.
        int n = tank.fill(new FluidStack(ModFluids.SPENT_FUEL_SOLUTION.get(), t.mb()), IFluidHandler.FluidAction.EXECUTE);
        double f = (double) n / t.mb();
        shortBq += t.shortBq() * f;
        mediumBq += t.mediumBq() * f;
        longBq += t.longBq() * f;
    }

    /** Adds fuel fresh from the reactor, with its full activity; returns the mB taken. */
    public int addFresh(int mb, boolean simulate) {
        int n = tank.fill(new FluidStack(ModFluids.SPENT_FUEL_SOLUTION.get(), Math.max(0, mb)),
                simulate ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE);
        // Activity is only added when the fill is real, matching the simulated amount reported to
        // the pipe.
        if (!simulate) {
            // 1000 mB of fresh fuel adds 4e12 Bq of short-lived activity.
            shortBq += n * FRESH_SHORT_PER_MB;
            mediumBq += n * FRESH_MEDIUM_PER_MB;
            longBq += n * FRESH_LONG_PER_MB;
        }
        return n;
    }

    public void decay(int ticks) {
        // One second (20 ticks) scales short-lived activity by 0.5^(20/6000), about 0.99769.
        shortBq *= Math.pow(0.5, ticks / SHORT_HALF_LIFE);
        mediumBq *= Math.pow(0.5, ticks / MEDIUM_HALF_LIFE);
        longBq *= Math.pow(0.5, ticks / LONG_HALF_LIFE);
    }

    /** Short-lived activity per mB: how hot the fuel still is. */
    public double shortPerMb() {
        int have = tank.getFluidAmount();
        // An empty store reads 0, so it always counts as cooled.
        return have > 0 ? shortBq / have : 0;
    }

    public double totalBq() {
        return shortBq + mediumBq + longBq;
    }

    /** The store as a point source, its activity scaled by the shielding around it. */
    public RadioSources.Emission emission(double shieldingFactor) {
        double bq = totalBq() * shieldingFactor;
        // A store with no activity, or shielding of 0, emits nothing.
        if (bq <= 0) return RadioSources.Emission.NONE;
        // Fission products: beta and gamma, no alpha outside the container.
        return new RadioSources.Emission(bq, 0, 0.0, 0.3, 0.7, false);
    }

    /** Writes into the given tag next to the owner's own keys. */
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        // These keys share the owner's tag and must not clash with its own keys.
        tag.put("Fuel", tank.writeToNBT(registries, new CompoundTag()));
        tag.putDouble("ShortBq", shortBq);
        tag.putDouble("MediumBq", mediumBq);
        tag.putDouble("LongBq", longBq);
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // Missing keys read as an empty tank and 0 Bq, so older or blank tags load as an empty
        // store.
        tank.readFromNBT(registries, tag.getCompound("Fuel"));
        shortBq = tag.getDouble("ShortBq");
        mediumBq = tag.getDouble("MediumBq");
        longBq = tag.getDouble("LongBq");
    }
}
