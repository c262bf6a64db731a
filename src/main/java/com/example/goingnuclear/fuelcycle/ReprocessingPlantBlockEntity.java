/*
 * Runs the plant's simulation on the server once per second: the spent-fuel feed decays, the
 * tracked waste activity decays, and work tries one batch. A batch uses feed and nitric acid and
 * splits the fuel into uranyl nitrate, plutonium nitrate and high-level waste by fixed parts per
 * hundred. Fractional remainders are kept in carry fields, and the feed's activity moves into
 * wasteBq and plutoniumBq. Pipes reach the tanks through the inner IFluidHandler: it fills feed or
 * acid, drains the three products, and scales the matching activity down when they are drained.
 * Status changes are synced for the goggle tooltip, while activity and carry values are only saved
 * to disk.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.machine.Spillable;
import com.example.goingnuclear.radiation.RadioSources;
import com.example.goingnuclear.radiation.RadioactiveSource;
import com.example.goingnuclear.reactor.Radiation;
import com.example.goingnuclear.registry.ModFluids;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Works spent fuel in batches: each batch takes fuel and nitric acid and yields
 * three streams. Batch size scales with rotation speed.
 */
public class ReprocessingPlantBlockEntity extends KineticBlockEntity implements RadioactiveSource,
        Spillable, CooledWasteSink {

    /**
     * Returned as the stress impact by calculateStressApplied, whatever the current speed.
     */
    public static final float IMPACT_PER_RPM = 6f;
    /** Below this speed the plant does not run. */
    public static final float MIN_SPEED = 64f;
    /** Capacity of the spent fuel feed in mB. */
    public static final int WASTE_CAPACITY = 4000;
    /** mB of fuel processed per second at minimum speed. */
    private static final int BATCH_PER_SECOND = 10;

    /**
     * The three part counts sum to 100, so every mB of fuel processed becomes one mB of products
     * over time, once the carries are included.
     */
    public static final int URANIUM_PARTS = 80;
    public static final int PLUTONIUM_PARTS = 6;
    public static final int WASTE_PARTS = 14;
    /** mB nitric acid consumed per mB of waste actually processed. */
    private static final double ACID_PER_FUEL = 0.5;
    private static final double SHIELDING = 0.05;

    /** Spent fuel waiting to be processed. */
    final SpentFuelStore feed = new SpentFuelStore(WASTE_CAPACITY);
    /**
     * Only nitric acid passes this validator, which also filters what the handler's fill path can
     * put into the tank.
     */
    private final FluidTank acid =
            new FluidTank(4000, fs -> fs.getFluid() == ModFluids.NITRIC_ACID.get());
    /**
     * The product tanks only accept their own fluid; the plutonium and waste tanks hold half as
     * much as the uranium tank.
     */
    private final FluidTank uranium = new FluidTank(4000, fs -> fs.getFluid() == ModFluids.URANYL_NITRATE.get());
    private final FluidTank plutonium = new FluidTank(2000, fs -> fs.getFluid() == ModFluids.PLUTONIUM_NITRATE.get());
    private final FluidTank highLevel = new FluidTank(2000, fs -> fs.getFluid() == ModFluids.HIGH_LEVEL_WASTE.get());

    /** Activity held in the waste and plutonium tanks; scaled down as they are drained. */
    private double wasteBq, plutoniumBq;
    /** Fractional mB carried between batches, so yields are conserved exactly. */
    private double carryU, carryPu, carryW;

    /** What the plant is doing, shown in the goggle tooltip. */
    public enum Status { IDLE, RUNNING, TOO_HOT, NO_ACID, SLOW, FULL }
    private Status status = Status.IDLE;

    /**
     * Counts server ticks so the main work runs on every 20th tick.
     */
    private int timer;

    public ReprocessingPlantBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public float calculateStressApplied() {
        // Also records the value in lastStressApplied for Create's stress bookkeeping.
        this.lastStressApplied = IMPACT_PER_RPM;
        return IMPACT_PER_RPM;
    }

    @Override
    public int freeSpace() {
        // Free room in the feed, for example 4000 − 2500 = 1500 mB.
        return WASTE_CAPACITY - feed.tank.getFluidAmount();
    }

    /** Accepts spent fuel handed over from another store. */
    @Override
    public void receive(SpentFuelStore.Transfer transfer) {
        // The transfer is handed to the feed store, which keeps its activity along with the fluid.
        feed.give(transfer);
        setChanged();
    }

    private final IFluidHandler handler = new IFluidHandler() {
        @Override
        public int getTanks() {
            // Tank indexes are 0 feed, 1 acid, 2 uranium, 3 plutonium and 4 waste; any index
            // outside 0–3 resolves to the waste tank.
            return 5;
        }

        private FluidTank tank(int tank) {
            return switch (tank) {
                case 0 -> feed.tank;
                case 1 -> acid;
                case 2 -> uranium;
                case 3 -> plutonium;
                default -> highLevel;
            };
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return tank(tank).getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return tank(tank).getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Only the feed and acid tanks accept fluid from outside; the product tanks are
            // drain-only.
            return (tank == 0 || tank == 1) && tank(tank).isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Fuel is tried first. Any other fluid goes to the acid tank, whose validator rejects
            // everything but nitric acid, so the fill returns 0.
            if (feed.tank.isFluidValid(resource)) {
                // Fuel piped in is added as fresh fuel.
                int taken = feed.addFresh(resource.getAmount(), action.simulate());
                if (taken > 0 && action.execute()) {
                    setChanged();
                }
                return taken;
            }
            int taken = acid.fill(resource, action);
            if (taken > 0 && action.execute()) {
                setChanged();
            }
            return taken;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            Fluid fluid = resource.getFluid();
            // Draining by fluid type picks the matching product tank; feed and acid cannot be
            // drained.
            if (fluid == ModFluids.URANYL_NITRATE.get()) {
                return take(uranium, resource.getAmount(), action);
            }
            if (fluid == ModFluids.PLUTONIUM_NITRATE.get()) {
                return take(plutonium, resource.getAmount(), action);
            }
            if (fluid == ModFluids.HIGH_LEVEL_WASTE.get()) {
                return take(highLevel, resource.getAmount(), action);
            }
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // Uranium first, then plutonium, then waste.
            for (FluidTank tank : new FluidTank[] { uranium, plutonium, highLevel }) {
                if (tank.getFluidAmount() > 0) {
                    return take(tank, maxDrain, action);
                }
            }
            return FluidStack.EMPTY;
        }
    };

    /**
     * Drains and then scales that tank's activity by the share left behind. For example, a waste
     * tank with 1000 mB and wasteBq 5e6, drained by 250, leaves 0.75 of the activity, 3.75e6.
     * Simulated drains leave activity unchanged, and the before > 0 check avoids dividing by zero.
     */
    private FluidStack take(FluidTank tank, int amount, IFluidHandler.FluidAction action) {
        int before = tank.getFluidAmount();
        FluidStack result = tank.drain(amount, action);
        if (action.execute() && !result.isEmpty() && before > 0) {
            double fraction = (double) (before - result.getAmount()) / before;
            if (tank == highLevel) {
                wasteBq *= fraction;
            } else if (tank == plutonium) {
                plutoniumBq *= fraction;
            }
            setChanged();
        }
        return result;
    }

    public IFluidHandler handler() {
        return handler;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) {
            return;
        }
        if (++timer % 20 != 0) {
            return;
        }

        // The feed decays by the 20 ticks since the last step. wasteBq is scaled for the same
        // span: 30 days of 24000 ticks is 720000 ticks, so each step multiplies it by
        // 0.5^(20/720000).
        feed.decay(20);
        // Waste activity halves every 30 in-game days.
        wasteBq *= Math.pow(0.5, 20.0 / (30.0 * 24000.0));

        Status next = work();
        // The status is synced to clients only when it changes; setChanged still runs on every
        // step.
        if (next != status) {
            status = next;
            sendData();
        }
        setChanged();
    }

    /**
     * Checks run in a fixed order: empty feed, then too hot, then too slow, then acid, then full
     * output. Nothing is consumed unless every check passes.
     */
    private Status work() {
        if (feed.tank.getFluidAmount() <= 0) {
            return Status.IDLE;
        }
        // The feed's short-lived activity per mB must fall below the threshold that
        // SpentFuelPoolBlockEntity uses for cooled fuel.
        if (feed.shortPerMb() >= SpentFuelPoolBlockEntity.COOLED_SHORT_PER_MB) {
            return Status.TOO_HOT;
        }
        // The absolute value lets either rotation direction drive the plant.
        float speed = Math.abs(getSpeed());
        if (speed < MIN_SPEED) {
            return Status.SLOW;
        }

        // Faster shafts process bigger batches, up to four times the base rate.
        int batch = Math.min(feed.tank.getFluidAmount(),
                (int) (BATCH_PER_SECOND * Math.min(4.0f, speed / MIN_SPEED)));
        // Acid is rounded up. At 128 RPM the speed ratio is 2, the batch is 20 mB and 10 mB of
        // acid is needed. At 96 RPM the ratio is 1.5, the batch is 15 mB and the acid is ceil(7.5)
        // = 8 mB.
        int acidNeed = (int) Math.ceil(batch * ACID_PER_FUEL);
        if (acid.getFluidAmount() < acidNeed) {
            return Status.NO_ACID;
        }

        // For a 15 mB batch with no carries, u = 12.0, p = 0.9 and w = 2.1. That outputs 12, 0 and
        // 2 mB and carries 0, 0.9 and 0.1. The next 15 mB batch gives p = 1.8, which outputs 1 mB
        // of plutonium.
        double u = carryU + batch * URANIUM_PARTS / 100.0;
        double p = carryPu + batch * PLUTONIUM_PARTS / 100.0;
        double w = carryW + batch * WASTE_PARTS / 100.0;
        int outU = (int) u;
        int outPu = (int) p;
        int outW = (int) w;
        // Carries are committed only after this check, so a refused batch leaves them as they
        // were.
        if (space(uranium) < outU || space(plutonium) < outPu || space(highLevel) < outW) {
            return Status.FULL;
        }
        carryU = u - outU;
        carryPu = p - outPu;
        carryW = w - outW;

        acid.drain(acidNeed, IFluidHandler.FluidAction.EXECUTE);
        SpentFuelStore.Transfer taken = feed.take(batch);
        // All short and medium activity plus a tenth of the long-lived activity goes to the waste
        // stream; the other nine tenths goes with the plutonium.
        wasteBq += taken.shortBq() + taken.mediumBq() + 0.1 * taken.longBq();
        plutoniumBq += 0.9 * taken.longBq();

        if (outU > 0) {
            uranium.fill(new FluidStack(ModFluids.URANYL_NITRATE.get(), outU), IFluidHandler.FluidAction.EXECUTE);
        }
        if (outPu > 0) {
            plutonium.fill(new FluidStack(ModFluids.PLUTONIUM_NITRATE.get(), outPu),
                    IFluidHandler.FluidAction.EXECUTE);
        }
        if (outW > 0) {
            highLevel.fill(new FluidStack(ModFluids.HIGH_LEVEL_WASTE.get(), outW), IFluidHandler.FluidAction.EXECUTE);
        }
        // Rewards players nearby for separating plutonium.
        if (outPu > 0 && level instanceof ServerLevel server) {
            // Players within 24 blocks are rewarded only when a whole mB of plutonium came out of
            // this batch.
            Radiation.awardNear(server, worldPosition, 24, "plutonium");
        }
        return Status.RUNNING;
    }

    private static int space(FluidTank tank) {
        return tank.getCapacity() - tank.getFluidAmount();
    }

    public Status status() {
        return status;
    }

    // Radioactive fluid that spills when the block is broken.
    @Override
    public int radioactiveVolume() {
        // Acid is left out; only fuel and the three products count toward a spill.
        return feed.tank.getFluidAmount() + uranium.getFluidAmount() + plutonium.getFluidAmount()
                + highLevel.getFluidAmount();
    }

    @Override
    public RadioSources.Emission emission() {
        // Uranyl nitrate has no tracked activity and counts a flat 3e5 per mB. A total of zero or
        // less yields no emission.
        double bq = feed.totalBq() + wasteBq + plutoniumBq + uranium.getFluidAmount() * 3e5;
        if (bq <= 0) {
            return RadioSources.Emission.NONE;
        }
        return new RadioSources.Emission(bq, 0, 0.0, 0.1, 0.05, false);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        tooltip.add(Component.literal("    ").append(Component.translatable("block.goingnuclear.reprocessing_plant")));
        // Every status other than idle and running is a stoppage and is shown in gold.
        ChatFormatting tone = switch (status) {
            case IDLE -> ChatFormatting.GRAY;
            case RUNNING -> ChatFormatting.GREEN;
            default -> ChatFormatting.GOLD;
        };
        tooltip.add(row("fuelcycle.goingnuclear.status",
                Component.translatable("fuelcycle.goingnuclear.reprocessing." + status.name().toLowerCase(Locale.ROOT)), tone));
        tooltip.add(row("fuelcycle.goingnuclear.waste",
                Component.literal(feed.tank.getFluidAmount() + " mB"), ChatFormatting.YELLOW));
        // How close the feed is to being cool enough to process.
        if (feed.tank.getFluidAmount() > 0 && feed.shortPerMb() >= SpentFuelPoolBlockEntity.COOLED_SHORT_PER_MB) {
            // The percentage is the threshold divided by the current short activity per mB. A
            // threshold of 50 with a feed at 200 shows 25 %, and the value rises toward 100 % as
            // the feed cools. The max keeps the divisor positive.
            tooltip.add(row("fuelcycle.goingnuclear.cooling",
                    Component.literal(String.format("%.0f %%",
                            100.0 * SpentFuelPoolBlockEntity.COOLED_SHORT_PER_MB / Math.max(1e-9, feed.shortPerMb()))),
                    ChatFormatting.GOLD));
        }
        tooltip.add(row("fluid_type.goingnuclear.nitric_acid",
                Component.literal(acid.getFluidAmount() + " mB"), ChatFormatting.GRAY));
        tooltip.add(row("fluid_type.goingnuclear.uranyl_nitrate",
                Component.literal(uranium.getFluidAmount() + " mB"), ChatFormatting.GREEN));
        tooltip.add(row("fluid_type.goingnuclear.plutonium_nitrate",
                Component.literal(plutonium.getFluidAmount() + " mB"), ChatFormatting.DARK_GREEN));
        tooltip.add(row("fluid_type.goingnuclear.high_level_waste",
                Component.literal(highLevel.getFluidAmount() + " mB"), ChatFormatting.RED));
        return true;
    }

    /**
     * Builds an indented line: a grey translated label, a colon, then the value in the given
     * colour.
     */
    private static Component row(String key, Component value, ChatFormatting tone) {
        return Component.literal("     ")
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": "))
                .append(value.copy().withStyle(tone));
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Status and tank contents go to clients and to disk, while activity and carries are
        // written only to disk.
        tag.putString("Status", status.name());
        CompoundTag feedTag = new CompoundTag();
        feed.save(feedTag, registries);
        tag.put("Feed", feedTag);
        tag.put("Acid", acid.writeToNBT(registries, new CompoundTag()));
        tag.put("Uranium", uranium.writeToNBT(registries, new CompoundTag()));
        tag.put("Plutonium", plutonium.writeToNBT(registries, new CompoundTag()));
        tag.put("HighLevel", highLevel.writeToNBT(registries, new CompoundTag()));
        if (!clientPacket) {
            tag.putDouble("WasteBq", wasteBq);
            tag.putDouble("PlutoniumBq", plutoniumBq);
            tag.putDouble("CarryU", carryU);
            tag.putDouble("CarryPu", carryPu);
            tag.putDouble("CarryW", carryW);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        try {
            // A missing or unknown status name falls back to IDLE instead of failing the load.
            status = Status.valueOf(tag.getString("Status"));
        } catch (IllegalArgumentException e) {
            status = Status.IDLE;
        }
        feed.load(tag.getCompound("Feed"), registries);
        acid.readFromNBT(registries, tag.getCompound("Acid"));
        uranium.readFromNBT(registries, tag.getCompound("Uranium"));
        plutonium.readFromNBT(registries, tag.getCompound("Plutonium"));
        highLevel.readFromNBT(registries, tag.getCompound("HighLevel"));
        // Client packets carry no activity or carries, so the client keeps its own values for
        // those fields.
        if (!clientPacket) {
            wasteBq = tag.getDouble("WasteBq");
            plutoniumBq = tag.getDouble("PlutoniumBq");
            carryU = tag.getDouble("CarryU");
            carryPu = tag.getDouble("CarryPu");
            carryW = tag.getDouble("CarryW");
        }
    }
}
