package com.example.goingnuclear.machine;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModSounds;
import com.example.goingnuclear.sim.chain.ChainMath;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * Master block entity of the steam turbine. Steam fed into the inlet is turned into
 * either Create rotation (KU mode) or FE in an internal buffer (FE mode). With condensate
 * return enabled, used steam comes back out as water or exhaust steam.
 *
 * <p>Load follows the lagged steam flow with separate spin-up and coast behaviour and is
 * quantized into {@link #LEVELS} speed steps. While overstressed (KU mode) or with a full
 * FE buffer (FE mode) the inlet accepts no steam.
 */
public class SteamTurbineBlockEntity extends GeneratingKineticBlockEntity {

    /** The rated speed in KU mode. */
    public static final float MAX_RPM = 256;
    /**
     * Number of discrete speed steps; generated speed is MAX_RPM * speedLevel / LEVELS, so one
     * step is 8 RPM at the rated 256.
     */
    private static final int LEVELS = 32;

    /** Seconds per simulation step (the step runs every 5 game ticks). */
    private static final double DT = 0.25;

    /**
     * Accepts only the steam type of this variant: exhaust steam for the low-pressure block,
     * normal steam otherwise. The predicate reads the block state at the moment each fill is
     * checked.
     */
    private final FluidTank steam = new FluidTank(4000,
            fs -> fs.getFluid() == (lowPressure() ? ModFluids.EXHAUST_STEAM.get() : ModFluids.STEAM.get()));
    /** Steam consumed in the last step, in mB/s. */
    private float steamRate;
    /** Lagged steam rate that drives the load and FE generation. */
    private float steamAvg;
    /** 0..1, eases toward the steam-driven target. */
    private double load;
    /** Load quantized to {@link #LEVELS} steps. */
    private int speedLevel;
    private long lastNetworkUpdate;

    // ===== low-pressure variant ========================================================

    /** The low-pressure variant is a separate block; it runs on exhaust steam. */
    public boolean lowPressure() {
        return getBlockState().getBlock() instanceof LowPressureTurbineBlock;
    }

    /** Only the normal variant, and only when configured, returns exhaust steam instead of water. */
    private boolean exhausts() {
        return !lowPressure() && Config.TURBINE_EXHAUST_STEAM.get();
    }

    /** Multiplier on the output, FE and SU alike. 1.0 for the normal turbine. */
    private double powerShare() {
        return lowPressure() ? Config.LOW_PRESSURE_POWER.get() : 1.0;
    }

    private final IFluidHandler[] handlers = new IFluidHandler[6];
    private boolean electric; // FE mode — saved
    private final Buffer energy = new Buffer();

    /** Internal FE buffer; it only extracts externally, generation bypasses the receive limit. */
    private static final class Buffer extends EnergyStorage {
        Buffer() { super(1_000_000, 0, 1_000_000); }
        /**
         * Generation ignores maxReceive (0), so nothing can be pushed in from outside; negative
         * amounts are dropped and the total is capped at capacity.
         */
        void generate(int fe) { energy = Math.min(capacity, energy + Math.max(0, fe)); }
        /**
         * Clamps a loaded value into 0..capacity so bad saved data cannot overfill the buffer.
         */
        void set(int fe) { energy = Math.max(0, Math.min(capacity, fe)); }
        boolean full() { return energy >= capacity; }
    }

    public IEnergyStorage energy() { return energy; }
    public boolean electric() { return electric; }

    public void toggleElectric() {
        electric = !electric;
        // Resetting load and level here keeps a mode switch from carrying a running speed or
        // stress capacity into the other mode.
        load = 0;       // start from silence — in either direction
        speedLevel = 0;
        updateGeneratedRotation();
        sendData();
        setChanged();
        if (level != null) {
            // every part re-reads the flag for its capability
            level.invalidateCapabilities(worldPosition);
            for (BlockPos p : SteamTurbineBlock.partPositions(worldPosition,
                    getBlockState().getValue(SteamTurbineBlock.AXIS)))
                level.invalidateCapabilities(p);
        }
    }

    public SteamTurbineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STEAM_TURBINE.get(), pos, state);
    }

    private final FluidTank water = new FluidTank(4000,
            fs -> fs.getFluid() == Fluids.WATER || fs.getFluid() == ModFluids.EXHAUST_STEAM.get());

    /** Fill-only handler for the steam tank; the outlet below is drain-only for the condensate. */
    private final IFluidHandler inlet = new IFluidHandler() {
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int t) { return steam.getFluid(); }
        @Override public int getTankCapacity(int t) { return steam.getCapacity(); }
        @Override public boolean isFluidValid(int t, FluidStack s) { return steam.isFluidValid(s); }
        @Override public int fill(FluidStack resource, FluidAction action) {
            // a full FE buffer (FE mode) or overstress (KU mode) closes the valve
            if (electric ? energy.full() : isOverStressed()) return 0;
            return steam.isFluidValid(resource) ? steam.fill(resource, action) : 0;
        }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return FluidStack.EMPTY; }
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return FluidStack.EMPTY; }
    };
    private final IFluidHandler outlet = new IFluidHandler() {
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int t) { return water.getFluid(); }
        @Override public int getTankCapacity(int t) { return water.getCapacity(); }
        @Override public boolean isFluidValid(int t, FluidStack s) { return false; }
        @Override public int fill(FluidStack resource, FluidAction action) { return 0; }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return water.drain(resource, action); }
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return water.drain(maxDrain, action); }
    };

    @Nullable
    public IFluidHandler getHandler(@Nullable Direction side) {
        // no handler without a side or on the faces along the shaft axis
        if (side == null || side.getAxis() == getBlockState().getValue(SteamTurbineBlock.AXIS))
            return null;
        // The side named by takesSteamFrom gets the fill-only inlet; every other side off the axis
        // gets the drain-only outlet.
        return SteamTurbineBlock.takesSteamFrom(getBlockState(), side) ? inlet : outlet;
    }

    /** mB/s — read by the debug overlay. */
    public float steamRate() { return steamRate; }
    /** The lagged 0..1 load — read by the debug overlay. */
    public double load() { return load; }

    /**
     * One turbine's maximum output: SU per steam times the maximum steam flow if configured,
     * otherwise the plant's output (base SU x scale) split across its turbines.
     *
     * @return the turbine's maximum capacity in SU
     */
    private static double maxSu() {
        if (Config.SU_PER_STEAM.get() > 0)
            return Config.SU_PER_STEAM.get() * Config.TURBINE_MAX_STEAM.get();
        // Fallback: the plant total split evenly, e.g. base 8000 x scale 1.5 / 4 turbines = 3000
        // SU each.
        return Config.OUTPUT_BASE_SU.get() * Config.OUTPUT_SCALE.get()
                / Config.TURBINES_PER_PLANT.get();
    }

    @Override
    public float getGeneratedSpeed() {
        if (electric) return 0;
        // Example: speedLevel 16 gives 256 * 16 / 32 = 128 RPM.
        return speedLevel > 0 ? MAX_RPM * speedLevel / LEVELS : 0;
    }

    @Override
    public float calculateAddedStressCapacity() {
        // Capacity per RPM, so capacity times speed equals maxSu scaled by speedLevel / LEVELS and
        // by powerShare.
        float c = speedLevel > 0 && !electric ? (float) (maxSu() * powerShare() / MAX_RPM) : 0;
        this.lastCapacityProvided = c;
        return c;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        // the client only shows effects
        if (level.isClientSide) {
            clientEffects();
            return;
        }
        long t = level.getGameTime();
        // Simulation runs every 5 ticks to match DT = 0.25 s; the condensate push runs every 2
        // ticks and FE export every tick.
        if (t % 5 == 0) step(t);
        if (t % 2 == 0) pushWater();
        if (electric) pushEnergy();
    }

    /**
     * Exports FE from the internal buffer into FE storages touching the turbine's
     * blocks from the outside.
     */
    private void pushEnergy() {
        if (energy.getEnergyStored() <= 0) return;
        Direction.Axis axis = getBlockState().getValue(SteamTurbineBlock.AXIS);
        List<BlockPos> cells = new ArrayList<>(SteamTurbineBlock.partPositions(worldPosition, axis));
        cells.add(worldPosition);
        for (BlockPos cell : cells) for (Direction d : Direction.values()) {
            BlockPos n = cell.relative(d);
            // Skips cells of this turbine so energy only leaves through outer faces.
            if (n.equals(worldPosition) || cells.contains(n)) continue;
            IEnergyStorage target = level.getCapability(Capabilities.EnergyStorage.BLOCK, n, d.getOpposite());
            if (target == null || !target.canReceive()) continue;
            // Offers the whole buffer as a simulated extract, then removes exactly what the target
            // accepted.
            int sent = target.receiveEnergy(energy.extractEnergy(Integer.MAX_VALUE, true), false);
            if (sent > 0) energy.extractEnergy(sent, false);
            if (energy.getEnergyStored() <= 0) return;
        }
    }

    /**
     * Pushes the condensate into the fluid handler above — without this the turbine
     * would stall on its own condensate.
     */
    private void pushWater() {
        if (water.isEmpty()) return;
        // skip over a turbine part directly above
        BlockPos up = level.getBlockState(worldPosition.above()).getBlock() instanceof TurbinePartBlock
                ? worldPosition.above(2) : worldPosition.above();
        IFluidHandler target = level.getCapability(Capabilities.FluidHandler.BLOCK, up, Direction.DOWN);
        if (target == null) return;
        // At most 2000 mB per push, simulated first so only the accepted amount leaves the tank.
        FluidStack offer = water.drain(2000, IFluidHandler.FluidAction.SIMULATE);
        int acc = offer.isEmpty() ? 0 : target.fill(offer, IFluidHandler.FluidAction.EXECUTE);
        if (acc > 0) water.drain(acc, IFluidHandler.FluidAction.EXECUTE);
    }

    // ===== simulation step: lagged load ================================================

    private int maxSteam() { return Config.TURBINE_MAX_STEAM.get(); }

    private void step(long now) {
        // take in at most the maximum flow for one step
        int cap = (int) Math.ceil(maxSteam() * DT);
        int used = Math.min(steam.getFluidAmount(), cap);
        boolean ex = exhausts();
        // with condensate return, the free room in the condensate tank limits the intake
        if (Config.CONDENSATE_RETURN.get()) {
            int room = water.getCapacity() - water.getFluidAmount();
            // compatible type only
            if (!water.isEmpty() && (water.getFluid().getFluid() == ModFluids.EXHAUST_STEAM.get()) != ex) room = 0;
            // Water room is converted back to steam; e.g. 500 mB free at 5 steam per water allows
            // 2500 mB of steam. Exhaust steam comes back 1:1.
            used = Math.min(used, ex ? room : (int) Math.floor(room * Config.STEAM_PER_WATER.get()));
        }

        // consume the steam and return exhaust steam 1:1 or water by STEAM_PER_WATER
        if (used > 0) {
            steam.drain(used, IFluidHandler.FluidAction.EXECUTE);
            if (Config.CONDENSATE_RETURN.get()) water.fill(ex
                    ? new FluidStack(ModFluids.EXHAUST_STEAM.get(), used)
                    : new FluidStack(Fluids.WATER, (int) Math.round(used / Config.STEAM_PER_WATER.get())),
                    IFluidHandler.FluidAction.EXECUTE);
        }
        // used / DT turns the per-step amount into mB/s; 250 mB in one step is 1000 mB/s.
        steamRate = (float) (used / DT);
        steamAvg = (float) ChainMath.turbineLag(steamAvg, steamRate, 6.0, DT);

        // FE mode: bank electricity linearly from the lagged steam flow
        if (electric)
            energy.generate((int) Math.round(steamAvg * DT * Config.FE_PER_STEAM.get() * powerShare()));

        // the load target from the steam flow; rising follows the lag, falling coasts
        double target = ChainMath.clamp(steamAvg / maxSteam(), 0, 1);
        double inertia = Config.TURBINE_INERTIA.get();
        load = target >= load ? ChainMath.turbineLag(load, target, inertia, DT)
                : ChainMath.turbineCoast(load, inertia, DT);
        // Snaps tiny residual load to zero so the turbine really stops instead of creeping.
        if (load < 0.005) load = 0;

        // quantize and update the kinetic network only when the level change is allowed
        int lvl = (int) Math.round(load * LEVELS);
        if (electric) lvl = 0; // FE mode - no rotation
        // The level change is gated on time since the last update, keeping the kinetic network
        // from being rebuilt on every step.
        if (ChainMath.turbineLevelChange(speedLevel, lvl, LEVELS, now - lastNetworkUpdate)) {
            speedLevel = lvl;
            lastNetworkUpdate = now;
            updateGeneratedRotation();
        }

        // Syncs steamRate and load to clients every 10 ticks for effects and tooltips.
        if (now % 10 == 0) sendData();
    }

    private void clientEffects() {
        // steamRate arrives with the synced data
        if (steamRate < 5) return;
        if (!Config.STEAM_EFFECTS.get()) return;
        float f = (float) Math.min(1.0, steamRate / Config.TURBINE_MAX_STEAM.get());
        Direction.Axis axis = getBlockState().getValue(SteamTurbineBlock.AXIS);
        // One to four particles per tick, scaled by flow fraction f.
        for (int i = 0; i < 1 + Math.round(f * 3); i++) {
            // particles spawn on a ring around the shaft axis
            double a = level.random.nextDouble() * Math.PI * 2;
            double r = 1.0 + level.random.nextDouble() * 0.35;
            double cx = worldPosition.getX() + 0.5, cy = worldPosition.getY() + 0.5,
                    cz = worldPosition.getZ() + 0.5;
            double ox = Math.cos(a) * r, oy = Math.sin(a) * r;
            double x = cx + (axis == Direction.Axis.X ? 0 : ox);
            // Vertical offset is made positive so steam only rises out of the top half of the
            // ring.
            double y = cy + (axis == Direction.Axis.Y ? 0.1 : Math.abs(oy));
            double z = cz + (axis == Direction.Axis.X ? ox : axis == Direction.Axis.Z ? 0 : oy);
            level.addParticle(ParticleTypes.CLOUD, x, y, z,
                    (level.random.nextDouble() - 0.5) * 0.04, 0.05 + 0.12 * f,
                    (level.random.nextDouble() - 0.5) * 0.04);
        }
        if (level.random.nextInt(30) == 0) {
            // volume and pitch rise with the load
            level.playLocalSound(worldPosition, ModSounds.TURBINE.get(), SoundSource.BLOCKS,
                    0.2f + 0.4f * (float) load, 0.6f + 1.2f * (float) load, false);
        }
    }

    // ===== goggle tooltip ==============================================================

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        tooltip.add(Component.literal("    ")
                .append(Component.translatable(getBlockState().getBlock().getDescriptionId())));
        tooltip.add(row("tank.goingnuclear.steam", steam.getFluidAmount() + " mB", ChatFormatting.WHITE));
        tooltip.add(row("tank.goingnuclear.steam_flow",
                String.format("%.0f / %d mB/s", steamRate, Config.TURBINE_MAX_STEAM.get()),
                ChatFormatting.GRAY));
        // load is 0..1, shown as percent
        tooltip.add(row("turbine.goingnuclear.load",
                String.format("%.0f %%", load * 100), ChatFormatting.GOLD));
        if (electric) {
            tooltip.add(row("turbine.goingnuclear.mode",
                    Component.translatable("turbine.goingnuclear.mode.fe").getString(), ChatFormatting.YELLOW));
            tooltip.add(row("turbine.goingnuclear.output",
                    String.format("%,.0f FE/t", steamRate * Config.FE_PER_STEAM.get() * powerShare() / 20.0),
                    ChatFormatting.AQUA));
            tooltip.add(row("turbine.goingnuclear.stored",
                    String.format("%,d FE", energy.getEnergyStored()), ChatFormatting.GRAY));
        } else {
            tooltip.add(row("turbine.goingnuclear.output",
                    String.format("%,.0f SU", maxSu() * powerShare() * speedLevel / LEVELS),
                    ChatFormatting.AQUA));
        }
        if (isOverStressed())
            tooltip.add(Component.literal("     ")
                    .append(Component.translatable("turbine.goingnuclear.overstressed")
                            .withStyle(ChatFormatting.RED)));
        if (Config.CONDENSATE_RETURN.get()) {
            tooltip.add(row(exhausts() ? "turbine.goingnuclear.exhaust" : "reactor.goingnuclear.water",
                    water.getFluidAmount() + " / " + water.getCapacity() + " mB", ChatFormatting.BLUE));
            // a nearly full condensate tank throttles the steam intake
            if (water.getFluidAmount() >= water.getCapacity() * 0.95)
                tooltip.add(Component.literal("     ")
                        .append(Component.translatable("turbine.goingnuclear.water_full")
                                .withStyle(ChatFormatting.RED)));
        }
        return true;
    }

    private static Component row(String key, String value, ChatFormatting color) {
        return Component.literal("     ").append(Component.translatable(key).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": " + value).withStyle(color));
    }

    // ===== persistence =================================================================

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        CompoundTag s = new CompoundTag();
        steam.writeToNBT(registries, s);
        tag.put("Steam", s);
        CompoundTag wt = new CompoundTag();
        water.writeToNBT(registries, wt);
        tag.put("Water", wt);
        tag.putFloat("SteamRate", steamRate);
        tag.putDouble("Load", load);
        tag.putInt("Level", speedLevel);
        tag.putBoolean("Electric", electric);
        tag.putInt("Energy", energy.getEnergyStored());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        steam.readFromNBT(registries, tag.getCompound("Steam"));
        water.readFromNBT(registries, tag.getCompound("Water"));
        steamRate = tag.getFloat("SteamRate");
        load = tag.getDouble("Load");
        speedLevel = tag.getInt("Level");
        electric = tag.getBoolean("Electric");
        // Goes through set so the stored value is clamped into the buffer's range.
        energy.set(tag.getInt("Energy"));
    }
}
