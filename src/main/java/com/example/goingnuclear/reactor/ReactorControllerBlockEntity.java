/*
 * Runs a reactor multiblock from one block entity. Every 40 ticks, scan flood-fills the shell from
 * this controller and, if the structure is valid, records its channels, drives, ports, caps, heat
 * ports, interior space and core layout. Every tick, pushRods sends the lever position to the
 * drives. Every 5 ticks the server step advances one of three core models by 0.25 s: the built-in
 * old model, the PlantSim new model or SimpleCore. A shared tail then turns heat into steam, burns
 * fuel into waste, and runs the relief valve, ARGUS (SafetyAgent), containment, radiation and the
 * rupture, hydrogen and meltdown paths. Most state goes through one NBT tag that serves both
 * saving and client sync, and the client only reads it for the tooltip, snapshot and effects.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.compat.NewAgeHeat;
import com.example.goingnuclear.compat.SableCompat;
import com.example.goingnuclear.hazard.Blasts;
import com.example.goingnuclear.hazard.Containment;
import com.example.goingnuclear.hazard.Contamination;
import com.example.goingnuclear.hazard.CoriumBlock;
import com.example.goingnuclear.hazard.ReactorExplosion;
import com.example.goingnuclear.hazard.Ruins;
import com.example.goingnuclear.radiation.RadiationHandler;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModSounds;
import com.example.goingnuclear.sim.chain.ChainMath;
import com.example.goingnuclear.sim.engine.CoreLayout;
import com.example.goingnuclear.sim.engine.CoreModel;
import com.example.goingnuclear.sim.engine.PhysicsReadout;
import com.example.goingnuclear.sim.engine.PlantConfig;
import com.example.goingnuclear.sim.engine.PlantSim;
import com.example.goingnuclear.sim.engine.PlantSnapshot;
import com.example.goingnuclear.sim.engine.ReactorPhysics;
import com.example.goingnuclear.sim.engine.SimpleCore;
import com.example.goingnuclear.world.Fallout;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * Controller of the reactor multiblock. It scans the shell, runs the core simulation
 * (old, new or simple model), drives ports, rods and display blocks, and handles the
 * hazards of a plant that leaves its limits.
 */
public class ReactorControllerBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    /**
     * Scroll box on the controller's front face that sets insertion from 0 to 100 %. It is created
     * in addBehaviours, so it stays null until behaviours exist, and syncRodBox checks for that.
     */
    private ScrollValueBehaviour rodBox;

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The callback calls setInsertion only when the value differs, so syncRodBox writing
        // insertion back into the box does not loop. setInsertion may still clear a scram, or
        // force the value to 100 while redstone holds one.
        rodBox = new ScrollValueBehaviour(
                Component.translatable("reactor.goingnuclear.rod_box"),
                this, new FrontBox())
               .between(0, 100)
               .withFormatter(v -> v + "%")
               .withCallback(v -> { if (v != insertion) setInsertion(v); });
        // Start the box at the current insertion instead of the behaviour's default.
        rodBox.setValue(insertion);
        behaviours.add(rodBox);
    }

    /** Sits on the face the controller is currently facing. */
    private static class FrontBox extends ValueBoxTransform.Sided {
        /**
         * Position for the south face in sixteenths of a block: centered across the face, 4 px up,
         * half a pixel inside the face.
         */
        @Override
        protected Vec3 getSouthLocation() {
            return VecHelper.voxelSpace(8, 4, 15.5D);
        }

        /**
         * Only the face that matches the block's FACING shows the box. A state without FACING
         * shows no box.
         */
        @Override
        protected boolean isSideActive(BlockState state, Direction direction) {
            return state.hasProperty(HorizontalDirectionalBlock.FACING)
                && direction == state.getValue(HorizontalDirectionalBlock.FACING);
        }
    }

    /** Keep the box in sync when insertion changes outside of it. */
    private void syncRodBox() {
        // Runs after every server tick, so changes made by a scram, ARGUS or a remote command also
        // appear on the box.
        if (rodBox != null && rodBox.getValue() != insertion) rodBox.setValue(insertion);
    }

    /**
     * Allowed outer size of the shell on each axis, in blocks with the shell included. scan
     * rejects any box smaller than 3 or larger than 15.
     */
    public static final int MIN_SIZE = 3;
    public static final int MAX_SIZE = 15;

    /** Most parts the flood fill visits before giving up. */
    public static final int MAX_PARTS = 4000;

    // -- Thermal model ---------------------------------------------------------

    public static final float AMBIENT = 20f;
    /**
     * Old model only: forced cooling removes heat only above this coolant temperature in C.
     */
    public static final float COOLANT_INLET_TEMPERATURE = 330f;
    public static final float HOT_LEG_TEMPERATURE = 150f;
    public static final float SCRAM_TEMPERATURE = 1000f;  // ~1830 F
    /**
     * Top of the comparatorSignal scale, where 1800 C gives 15. The meltdown itself is triggered
     * by the Config value, not by this constant.
     */
    public static final float MELTDOWN_TEMPERATURE = 1800f;     // ~3270 F

    /**
     * In the old and simple models, pressure is 1 + 155 × heat-up factor × fill factor.
     */
    public static final float NOMINAL_PRESSURE = 155f;          // bar, full plant
    /**
     * Relief valve hysteresis: it opens above 175 bar and recloses only below 150 bar (or when the
     * vessel is empty), so it does not chatter around one threshold.
     */
    public static final float VALVE_OPEN_PRESSURE = 175f;
    public static final float VALVE_CLOSE_PRESSURE = 150f;
    /**
     * Pressure limit handed to ARGUS in its readings.
     */
    public static final float SCRAM_PRESSURE = 185f;      // auto scram, 10 bar of margin
    /**
     * At or above this pressure, with accidents enabled, every step calls primaryBreak.
     */
    public static final float RUPTURE_PRESSURE = 195f;    // primary loop splits

    /**
     * Tank sizes in mB. The cold buffer gets twice BUFFER_CAPACITY.
     */
    public static final int FUEL_CAPACITY = 4000;
    public static final int WASTE_CAPACITY = 4000;
    public static final int BUFFER_CAPACITY = 8000;

    // The simulation steps every STEP ticks, each step covering DT seconds.
    private static final int STEP = 5;
    /**
     * 5 ticks at 20 ticks per second is 0.25 s, so DT matches real time and the simulation takes
     * four steps per second.
     */
    private static final float DT = 0.25f;
    /**
     * Old model only: heat in per step is (power + decay heat) × 1.5 degrees.
     */
    private static final float HEAT_PER_POWER = 1.5f;  // temperature rise per unit of power and step

    // -- Neutron kinetics (point-kinetics model) -------------------------------

    private static final float BETA = 0.0065f;
    /**
     * Point-kinetics constants of the old model. LAMBDA_DELAYED scales the growth rate below
     * prompt critical; PROMPT_GENERATION_TIME divides the excess over beta once it is reached.
     */
    private static final float LAMBDA_DELAYED = 0.08f;
    private static final float PROMPT_GENERATION_TIME = 0.001f;
    /** Iodine-xenon chain rates. */
    private static final float LAMBDA_IODINE = 0.0035f;
    private static final float LAMBDA_XENON = 0.0025f;
    private static final float XENON_BURN = 0.006f;
    private static final float XENON_DIRECT = 0.00012f;
    /**
     * Equals the old model's steady xenon at flux 1: (0.00012 + 0.0035) / (0.0025 + 0.006) =
     * 0.4259. Dividing xenon by it gives the relative level shown on the screen and tooltip, and
     * the simple and new models multiply their relative xenon by it.
     */
    private static final float XENON_EQUILIBRIUM = 0.42588234f;

    /**
     * Accepts cold primary coolant or plain water. Each step moves at most FEED_WATER_PER_SECOND /
     * 4 from it into vesselCoolant.
     */
    public final FluidTank coldBuffer = new FluidTank(BUFFER_CAPACITY * 2,
            fs -> fs.getFluid() == ModFluids.PRIMARY_COOLANT_COLD.get()
               || fs.getFluid() == Fluids.WATER);
    /**
     * Filled by boil. Its fill fraction is reported as this controller's heat sink fill, which
     * feeds back pressure and, in the new model, boil-off above 80 %.
     */
    public final FluidTank outBuffer = new FluidTank(BUFFER_CAPACITY,
            fs -> fs.getFluid() == ModFluids.STEAM.get());
    /**
     * Any amount counts as fuel (hasFuel). Its fill per channel sets the fuel mass factor, and
     * burn-up drains it into waste.
     */
    public final FluidTank fuel = new FluidTank(FUEL_CAPACITY,
            fs -> fs.getFluid() == ModFluids.ENRICHED_URANYL_NITRATE.get());
    /**
     * Receives three mB of steam for every mB of coolant vented through the relief valve.
     */
    public final FluidTank steam = new FluidTank(BUFFER_CAPACITY,
            fs -> fs.getFluid() == ModFluids.STEAM.get());
    /**
     * Filled one for one with fuel drained by burn-up.
     */
    public final FluidTank waste = new FluidTank(WASTE_CAPACITY,
            fs -> fs.getFluid() == ModFluids.SPENT_FUEL_SOLUTION.get());

    /**
     * True only after a scan finds a valid structure. A failed scan or a meltdown clears it.
     */
    private boolean assembled;
    /**
     * Copied from the controller block type at scan time (console or not). It selects the RBMK
     * sounds, cap display, graphite design constants and vessel sizing.
     */
    private boolean rbmk;
    /**
     * lastCaps keeps the caps of the last valid scan, and a failed scan empties lastHeatPorts.
     */
    private List<BlockPos> lastCaps = List.of();
    private List<BlockPos> lastHeatPorts = List.of();
    /**
     * The reference layout stands until a valid scan reads the interior, and readLayout falls back
     * to it for interiors that are too wide.
     */
    private CoreLayout layout = CoreLayout.reference();
    private int capHeat = -1; // last displayed cap heat stage, -1 unknown
    /** Insertion below which a running RBMK warns about a low operational reactivity margin. */
    private static final int ORM_MIN = 15;
    /**
     * Templates whose void, moderator and scram constants applyDesign copies into the plant config
     * each step.
     */
    private static final PlantConfig WATER_DESIGN = PlantConfig.standard();
    private static final PlantConfig GRAPHITE_DESIGN = PlantConfig.graphite();
    /**
     * Translation key of the scan result, with problemArg as its argument: a block position such
     * as "12, 64, -3" or a size such as "16 x 5 x 5".
     */
    private String problem = "reactor.goingnuclear.problem.not_scanned";
    private String problemArg = "";
    /** Fuel channels in the core. */
    private int channelCount;
    /**
     * Drive count, drive-covered columns and channel columns from scan. rodRatio turns them into
     * rod coverage.
     */
    private int rodCount;
    private int rodColumns;
    private int columnCount;
    /**
     * Graphite blocks, with RBMK channels counted too. Each one adds 0.01 to old-model moderation
     * (up to 0.08), or 0.15 dollars in the new model (up to 1.2).
     */
    private int graphite;
    /**
     * Relief port count. Without a relief port, a closed valve cannot open and the tooltip warns.
     */
    private int valves;

    /** What one heat sink reported, kept for a few seconds. */
    private record HeatReport(float rate, float fill, long gameTime) {}

    /**
     * Heat sink reports keyed by block position as a long. boil adds this controller's own report
     * each step, and collectChain drops entries older than 100 ticks.
     */
    private final HashMap<Long, HeatReport> boilerReports = new HashMap<>();

    /**
     * Steam-making heat for this step. It is reassigned every step before boil, so heat that boil
     * cannot use is dropped rather than carried over.
     */
    private double heatBudget;
    /**
     * Fractional mB of steam, and of water, carried between steps so that small rates still add
     * up.
     */
    private double steamAcc;
    private double waterAcc;
    /**
     * Whether first_steam has been awarded. It is not written to NBT.
     */
    private boolean steamAwarded;
    private float steamRate;   // mB/s, what the screen shows

    /**
     * Above this temperature alarm() is true even without a scram.
     */
    public static final float WARN_TEMPERATURE = 680f;

    private static final int FEED_PER_STEP = 12000;

    // Hot leg temperature of the last new-model step
    private double lastHotLegC = Double.NaN;

    /**
     * Sum of reported steam rates, highest reported fill, and whether any report is fresh. All
     * three are set by collectChain.
     */
    private double chainSteamPerSec;
    private double chainFill;
    private boolean chainLinked;

    // -- Coolant vessel --------------------------------------------------------
    // Kept as a number; the water blocks inside the shell only show its level.

    /** Coolant in the vessel, mB. */
    private int vesselCoolant;
    /** Derived from the interior space of the shell. */
    private int vesselCapacity = 1000;

    // -- Physics state ---------------------------------------------------------

    /** Relative neutron flux. 1.0 = full power. */
    private float flux = 1e-10f;
    /** Effective multiplication factor of the last step, for the readout. */
    private float kEff;
    /**
     * Old-model iodine and xenon. The new and simple models write their own values back here each
     * step for the readout and the save.
     */
    private float iodine;
    private float xenon;
    /**
     * Enrichment blended by volume in onFuelAdded. Burn-up lowers it but never takes it below 0.2.
     */
    private float enrichment;
    /**
     * Fission product poison fraction. It grows with burn-up up to 0.12 and is diluted by fresh
     * fuel.
     */
    private float poison;
    /**
     * MOX share, 0 to 1. It lowers beta and is passed to the plant.
     */
    private float mox;
    /**
     * Mean core temperature in C. In the new model it is the plant's mean fuel temperature.
     */
    private float temperature = AMBIENT;
    /**
     * Decay heat in the same units as power(), so it is summed over channels.
     */
    private float decayHeat;
    /**
     * Primary pressure in bar; 1 means unpressurized.
     */
    private float pressure = 1f;
    /**
     * Smoothed pump flow times four. The tooltip divides by 4 to show percent.
     */
    private float flowRate;

    /** New-model plant simulation, built lazily. */
    private PlantSim plant;
    /**
     * Operating and shutdown timing for ReactorPhysics.analyze, advanced by every new-model step
     * and saved with the block.
     */
    private final ReactorPhysics.History physHistory = new ReactorPhysics.History();
    /**
     * Set back to null whenever the plant steps or is replaced, so extNumbers rebuilds the
     * analysis at most once per step.
     */
    @Nullable private PhysicsReadout physics; // lazy, built by the readout

    /** Scram state of the last step, so the plant trip is reset once the scram clears. */
    private boolean lastScram;

    // Format version written into the save.
    private static final int DATA_VERSION = 2;

    /** 0 = rods fully out, 100 = fully in. */
    private int insertion = 100;
    /**
     * Scram latch: while it is set, every step forces insertion to 100. setInsertion and powerOn
     * clear it only when no redstone signal is present.
     */
    private boolean scram;
    /**
     * valveOpen is the actual relief valve state. manualValve is a request to open it, made by
     * hand, by ARGUS or by a burst incident.
     */
    private boolean valveOpen;
    private boolean pumpOn = true;
    private boolean manualValve;

    /** Smoothing time of the period meter, in seconds. */
    public static final double METER_SECONDS = 2.0;
    /** Steps left of a forced valve opening. */
    private int valveBurst;
    /** 0 = intact, 1 = shell blown open, 2 = destroyed. */
    private int blastStage;
    /** Flux above which a prompt-critical meltdown counts as a resonance cascade. */
    private static final float CASCADE_FLUX = 4f;
    /** Hydrogen from the fuel cladding, 0..100. */
    private float hydrogen;
    /** Fuel damage: 0 = sound, 100 = destroyed. */
    private float fuelDamage;
    /** Whether a sealed containment encloses the reactor. */
    private boolean containmentSealed;
    /**
     * Containment gauge in bar; -1 while no sealed containment exists.
     */
    private float containmentPressure = -1f;
    /**
     * Interior volume from the containment scan. Larger volumes pressurize more slowly.
     */
    private int containmentVolume;
    /** Surroundings irradiation, 0..100. */
    private float radiation;
    /** Last glow stage set on the channels, -1 unfueled. */
    private int glowLevel = -1;
    /** Whether the core has gone critical once, for the award. */
    private boolean wentCritical;
    /** Whether the core is prompt critical. */
    private boolean excursion;
    /**
     * Fractional mB of fuel burned, carried until a whole mB can be drained.
     */
    private float fuelBurn;
    /**
     * Ticks left in the meltdown state, counted down every tick. getState reports MELTDOWN while
     * it is above zero.
     */
    private int meltdownTicks;
    /**
     * Tick counter that schedules scans, steps, syncs and periodic messages by modulo.
     */
    private int timer;
    /**
     * Bounding box of the shell from the last scan, shell included. Containment scans, blasts,
     * corium placement, ruins and the heat port checks all use it.
     */
    private BlockPos boxMin = BlockPos.ZERO;
    private BlockPos boxMax = BlockPos.ZERO;
    private List<BlockPos> lastChannels = List.of();
    private List<BlockPos> lastPorts = List.of();
    private List<BlockPos> lastDrives = List.of();
    /**
     * Insertion and scram last sent to the drives. A value of -1 forces the next pushRods call to
     * send.
     */
    private int pushedInsertion = -1;
    private boolean pushedScram;
    /** Open space inside the shell, filled with water blocks to show the coolant level. */
    private List<BlockPos> interiorAir = List.of();

    public ReactorControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REACTOR_CONTROLLER.get(), pos, state);
    }

    // -- Client-facing queries (screens, tooltip, block effects) ---------------

    public boolean isAssembled() {
        return assembled;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getRadiation() {
        return radiation;
    }

    public int getInsertion() {
        return insertion;
    }

    public boolean isScrammed() {
        return scram;
    }

    public boolean alarm() {
        // Alarm on a scram or above WARN_TEMPERATURE, and only while assembled.
        return assembled && (scram || temperature > WARN_TEMPERATURE);
    }

    public boolean isVenting() {
        return valveOpen;
    }

    /** Relative flux. */
    private float powerFraction() {
        return flux;
    }

    /** Flux scaled by the number of fuel channels. */
    private float power() {
        // For example, flux 0.5 with 9 channels gives 4.5. With no channels the core counts as one
        // channel.
        return flux * Math.max(1, channelCount);
    }

    public ReactorState getState() {
        // Checked in order, so a running meltdown outranks everything and fuel damage outranks
        // overheating. An unassembled reactor reads COLD unless the meltdown countdown is still
        // running.
        if (meltdownTicks > 0) return ReactorState.MELTDOWN;
        if (!assembled) return ReactorState.COLD;
        if (fuelDamage > 5f) return ReactorState.FUEL_DAMAGE;
        if (temperature > 800f || pressure > 170f) return ReactorState.OVERHEATED;
        if (flux > 0.1f && temperature >= 250f) return ReactorState.POWER;
        if (flux > 0.001f) return ReactorState.CRITICAL;
        if (temperature > AMBIENT + 60f) return ReactorState.HEATING;
        return ReactorState.COLD;
    }

    /** State the screen and hologram render. */
    public ReactorSnapshot snapshot() {
        // Xenon is passed relative to XENON_EQUILIBRIUM, and containment pressure as -1 unless
        // sealed.
        return new ReactorSnapshot(true, assembled, getState(), scram, valveOpen, temperature, pressure, power(),
                decayHeat, xenon / XENON_EQUILIBRIUM, radiation, insertion, fuel.getFluidAmount(), fuel.getCapacity(),
                vesselCoolant, vesselCapacity, waste.getFluidAmount(), waste.getCapacity(), kEff, flux, enrichment,
                poison, flowRate, containmentSealed ? containmentPressure : -1f, hydrogen, fuelDamage, channelCount,
                rodCount, graphite, pumpOn, manualValve, extNumbers());
    }

    /**
     * Flux at the previous period measurement. It starts at -1, so the first rate reads as zero.
     */
    private double prevFlux = -1;
    /** Smoothed logarithmic flux rate, 1/s. */
    private double logRate;
    /**
     * Hot-leg reference in C that boil passes to ChainMath.temperatureFactor.
     */
    private static final double BOIL_REFERENCE_C = 150.0;
    /**
     * Heat and cooling coefficients for the simple model's temperature step; simpleOut also uses
     * their ratio.
     */
    private static final double SIMPLE_HEAT = 3.0;
    private static final double SIMPLE_COOL = 0.005172413793103448;

    /** Period in seconds below which rod withdrawal is blocked. */
    public static final double ROD_STOP_PERIOD = 20;
    /** Metered period in seconds below which rod withdrawal is blocked. */
    public static final double ROD_STOP_METER = 15;
    /** Forecast power above which rod withdrawal is blocked. */
    public static final double ROD_HOLD_POWER = 0.95;
    /** Whether rod withdrawal is blocked. */
    private boolean rodStop;

    /** Feeds the period meter with the current rate of flux change. */
    private void measurePeriod(double omega) {
        // Exponential smoothing with a 2 s time constant: each 0.25 s step moves logRate 1 -
        // e^-0.125 ≈ 11.8 % of the way toward omega.
        logRate += (omega - logRate) * (1 - Math.exp(-DT / METER_SECONDS));
        // Stored here so the next fluxOmega call measures exactly one step of change.
        prevFlux = flux;
    }

    /** Flux rate from the change since the last step. */
    private double fluxOmega() {
        // ln(flux / prevFlux) / DT. For example, flux doubling in one step gives ln 2 / 0.25 =
        // 2.77 per second.
        return prevFlux > 0 && flux > 0f ? Math.log(flux / prevFlux) / DT : 0;
    }

    /** Metered reactor period in seconds, 0 when steady, clamped to +-999. */
    private float measuredPeriod() {
        // Below 1e-4 per second the period would exceed 10000 s, so it reads 0, meaning steady.
        if (Math.abs(logRate) < 1e-4) return 0f;
        // For example, logRate 0.05 gives a 20 s period. Falling power gives a negative period.
        return (float) Math.max(-999, Math.min(999, 1 / logRate));
    }

    /** Extended numbers for the screen, by index. */
    private float[] extNumbers() {
        // The index layout is shared with the screen through ReactorSnapshot.EXT, and any index
        // not written here stays 0.
        float[] e = new float[ReactorSnapshot.EXT];
        // Simple mode fills reactivity, period, xenon worth and the layout, and marks itself with
        // -1 at index 17.
        if (Config.PHYSICS_MODE.get() == Config.PhysicsMode.SIMPLE) {
            e[0] = (float) simpleCore.reactivityDollars();
            e[1] = measuredPeriod();
            e[3] = (float) simpleCore.xenonWorthDollars();
            e[17] = -1f;
            PhysicsExt.writeLayout(e, layout);
            return e;
        }
        PlantSnapshot p = plantSnapshot();
        // Without a plant (old model), every number stays 0, index 17 included.
        if (p == null) return e;
        e[0] = (float) p.reactivityDollars();
        e[1] = measuredPeriod();
        e[2] = (float) p.rodReserveDollars();
        e[3] = (float) p.xenonWorth();
        e[4] = (float) p.boronPpm();
        e[5] = (float) Math.min(9.99, p.minDnbr());
        e[6] = (float) p.voidPercent();
        e[7] = (float) p.axialOffset();
        e[8] = (float) p.thermalPower();
        e[9] = (float) p.sgLevel();
        e[10] = (float) p.steamFlow();
        e[11] = (float) p.electricFraction();
        e[12] = p.tripMask();
        e[13] = p.alarms();
        e[14] = p.inesLevel();
        e[15] = (float) (p.hotLegK() - 273.15);
        e[16] = (float) (p.coldLegK() - 273.15);
        // 1 at index 17 marks a full new-model readout.
        e[17] = 1f;
        CoreModel c = plant.core;
        e[18] = (float) p.rodRegulating();
        e[19] = (float) p.rodShutdown();
        e[20] = (float) p.feedbackDollars();
        e[21] = (float) p.fuelDollars();
        e[22] = (float) p.boronWorth();
        e[23] = (float) p.samariumWorth();
        e[24] = (float) (p.maxFuelK() - 273.15);
        e[25] = (float) (p.maxCladK() - 273.15);
        e[26] = (float) chainSteamPerSec;
        e[27] = chainLinked ? 1f : 0f;
        // Axial power shape and fuel temperatures, eight nodes each
        double[] shape = c.shape();
        double[] tf = c.fuelTemps();
        for (int i = 0; i < 8; i++) {
            e[28 + i] = i < shape.length ? (float) shape[i] : 0f;
            e[36 + i] = i < tf.length ? (float) (tf[i] - 273.15) : 0f;
        }
        e[44] = (float) c.rodWorthDollars();
        e[45] = (float) p.meltFraction();
        e[46] = (float) p.hydrogenKgTotal();
        e[47] = (float) p.containmentBar();
        // The analysis is cached in physics until the next new-model step clears it.
        if (physics == null) physics = ReactorPhysics.analyze(plant, p, physHistory);
        PhysicsExt.write(e, physics);
        PhysicsExt.writeLayout(e, layout);
        // Reactivity against regulating rod position, 0..100 % in steps of 10
        for (int i = 0; i < 11; i++) {
            // Rod worth curve for the screen: reactivity at regulating positions 0.0, 0.1 … 1.0,
            // each with the current shutdown rod position.
            e[133 + i] = (float) c.reactivityWithRods(i / 10.0, p.rodShutdown());
        }
        return e;
    }

    // -- Remote interface ------------------------------------------------------

    /** Move the regulating bank, remote or hand, same clamp as the rod box. */
    public void changeInsertion(int delta) {
        // Goes through setInsertion, so the 0..100 clamp and the scram rules apply here too.
        setInsertion(insertion + delta);
    }

    /**
     * Sets the rod insertion. A scram held by redstone keeps the rods fully in.
     */
    public void setInsertion(int percent) {
        // Without a redstone signal, moving the rods clears the scram.
        if (scram && !anyRedstonePowered()) scram = false;
        insertion = Math.max(0, Math.min(100, percent));
        // At this point a scram can only still be set if redstone holds it, and it overrides the
        // requested value.
        if (scram) insertion = 100;
        changed();
    }

    /** Clears the scram unless redstone holds it. */
    public void powerOn() {
        // With a redstone signal the scram stays, and ARGUS is not reset either.
        if (anyRedstonePowered()) return;
        scram = false;
        // ARGUS starts fresh after a manual restart.
        safety.reset();
        changed();
    }

    /** Drops the rods fully in. */
    public void powerOff() {
        // Moves only the lever and latches no scram, so the rods can be withdrawn again at once.
        insertion = 100;
        changed();
    }

    /** Primary loop pumps on or off. Off, the vessel has no forced cooling. */
    public void togglePump() {
        pumpOn = !pumpOn;
        changed();
    }

    /** Open or close the manual relief valve. */
    public void toggleManualValve() {
        manualValve = !manualValve;
        changed();
    }

    /** Scrams from a remote command, counted as a manual scram. */
    public void remoteScram() {
        // Ignored on the client, when unassembled, or when already scrammed.
        if (level instanceof ServerLevel sl && assembled && !scram) triggerScram(sl, false);
    }

    /** Bring the vessel back to full. */
    public void fillVessel() {
        // Changes only the number. The water blocks follow on the next updateWaterBlocks, within a
        // second.
        vesselCoolant = vesselCapacity;
        changed();
    }

    /** Starts the core at the given power fraction. */
    public void startHot(double p) {
        // Server only.
        if (!(level instanceof ServerLevel)) return;
        if (Config.PHYSICS_MODE.get() == Config.PhysicsMode.SIMPLE) {
            // Simple model: the lever is set to 1 - p, so p = 0.6 gives 40 %. SimpleCore then
            // starts at that power.
            insertion = (int) Math.round(100 * (1 - p));
            scram = false;
            lastScram = false;
            simpleCore.startAt(p);
            flux = (float) p;
            temperature = 290f;
            changed();
            return;
        }
        // New model: discard the old plant and its analysis so that plant() builds a fresh one
        // from the current fields.
        plant = null;
        physics = null;
        PlantSim m = plant();
        // Apply the built core first, so startAtPower works with this core's rods, fuel and
        // layout.
        applyDesign(m, fuel.getFluidAmount() > 0, Math.max(1, channelCount));
        m.startAtPower(p);
        // Set the lever to where the plant put the rods, and balance the rest with boron.
        insertion = (int) Math.round(m.core.rodRegulating() * 100);
        // Rounding to a whole percent moves the rods slightly. The reactivity left at the rounded
        // position is then offset with boron so the start stays balanced.
        m.core.setRodsInstant(insertion / 100.0, 0.0);
        double rest = m.core.reactivityWithRods(insertion / 100.0, 0.0);
        m.core.setBoronNow(m.core.boronPpm() - rest / m.cfg.boronWorthPerPpm);
        scram = false;
        lastScram = false;
        flux = (float) m.core.power();
        // Readouts take the plant's values now rather than after the next step.
        temperature = (float) (m.core.meanFuelTemp() - 273.15);
        changed();
    }

    /** Redo the structure scan now (e.g. after editing the plant). */
    public void requestScan() {
        // The next tick increments timer to 1, which matches timer % 40 == 1 and runs a scan. The
        // other modulo schedules restart from zero as well.
        timer = 0;
    }

    @Override
    public void invalidate() {
        // The client removes its visual effects, and the server removes the water blocks that
        // showed the vessel.
        if (level != null && level.isClientSide) ReactorEffects.remove(worldPosition);
        Radiation.unregister(this);
        if (level instanceof ServerLevel sl) clearWaterBlocks(sl);
        super.invalidate();
    }

    // Leave the radiation list when the chunk unloads as well.
    @Override
    public void onChunkUnloaded() {
        Radiation.unregister(this);
        super.onChunkUnloaded();
    }

    // -- Server tick -----------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState st, ReactorControllerBlockEntity be) {
        // Behaviours first, then the server logic, then the rod box is brought in line with any
        // insertion the step changed.
        be.tick();
        be.tick((ServerLevel) level);
        be.syncRodBox();
    }

    /** Client side only runs the behaviours. */
    public static void clientTick(Level lvl, BlockPos pos, BlockState st, ReactorControllerBlockEntity be) {
        be.tick();
    }

    private boolean anyRedstonePowered() {
        // A redstone signal on any side of the controller.
        return level != null && level.hasNeighborSignal(worldPosition);
    }

    /** Temperature against the meltdown temperature, 0..15. */
    public int comparatorSignal() {
        // For example, 900 C gives round(7.5) = 8.
        return Math.min(15, Math.round(temperature / MELTDOWN_TEMPERATURE * 15f));
    }

    /** Server tick; the simulation runs every STEP ticks. */
    private void tick(ServerLevel lvl) {
        timer++;
        if (meltdownTicks > 0) meltdownTicks--;
        // Because 40 is a multiple of 5, timer % 40 == 1 never lands on a step tick, so scans run
        // between simulation steps.
        if (timer % 40 == 1) scan(lvl);
        // Called every tick, so lever moves reach the drives without waiting for a step.
        pushRods(lvl);

        if (timer % STEP != 0) return;
        Radiation.register(this);

        if (!assembled) {
            // An unassembled reactor still syncs once a second so clients see it cool down.
            if (timer % 20 == 0) syncToClient();
            // Unassembled: cool down and decay toward rest.
            temperature += (AMBIENT - temperature) * 0.05f;
            // Each step closes 5 % of the gap to ambient and halves the flux, which is floored at
            // 1e-10.
            flux = Math.max(1e-10f, flux * 0.5f);
            logRate = 0;
            radiation = Math.max(0f, radiation - 2f);
            pressure = 1f;
            return;
        }

        // Counts down a burst or an ARGUS opening. When it reaches zero the manual valve request
        // is cleared, including one made by hand.
        if (valveBurst > 0 && --valveBurst == 0) manualValve = false;
        // Rare random incidents while the core runs.
        if (Config.RANDOM_INCIDENTS.get() && flux > 0.05f && !scram
                && lvl.random.nextInt(900) == 0) {
            // A 1 in 900 chance per step at four steps per second averages one incident every 225
            // s, and only while flux is above 0.05 and no scram is set.
            randomIncident(lvl);
        }

        // Redstone scrams count as manual, so ARGUS records them as a player scram.
        if (anyRedstonePowered() && !scram) triggerScram(lvl, false);
        // A held scram keeps the lever fully in, whatever else set it lower.
        if (scram) insertion = 100;

        // ---- Coolant inventory: fill from the cold line ----
        float coolantFrac = (float) vesselCoolant / Math.max(1, vesselCapacity);
        // Intake: drink from the cold line only when below full.
        if (vesselCoolant < vesselCapacity && coldBuffer.getFluidAmount() > 0) {
            // Intake per step is the smallest of three values: what the cold buffer holds, a
            // quarter of the per-second feed rate (at least 1), and the room left in the vessel.
            int moved = Math.min(Math.min(coldBuffer.getFluidAmount(),
                            Math.max(1, Config.FEED_WATER_PER_SECOND.get() / 4)),
                    vesselCapacity - vesselCoolant);
            coldBuffer.drain(moved, IFluidHandler.FluidAction.EXECUTE);
            vesselCoolant += moved;
        }
        // Flow collapses when the vessel runs low, and is zero whenever the pump is off.
        int flow = pumpOn ? Math.round(100f * Math.min(1f, coolantFrac / 0.8f)) : 0;
        // flow uses the fill from before intake. For example, 40 % fill gives round(100 × 0.4 /
        // 0.8) = 50, and full flow needs 80 % fill. flowRate then moves 30 % of the way toward
        // flow × 4.
        flowRate += ((flow * 4f) - flowRate) * 0.3f;        // smoothed for the readout
        // Recomputed after intake; the rest of the step uses this fill.
        coolantFrac = (float) vesselCoolant / Math.max(1, vesselCapacity);
        boolean hasFuel = fuel.getFluidAmount() > 0;
        int channels = Math.max(1, channelCount);              // power scales with the channels

        // The new physics model and the simple model each step the core themselves.
        boolean simple = Config.PHYSICS_MODE.get() == Config.PhysicsMode.SIMPLE;
        // The old built-in model runs only when neither SIMPLE mode nor USE_NEW_MODEL is selected.
        boolean newModel = !simple && Config.USE_NEW_MODEL.get();
        if (newModel) stepNewModel(lvl, flow, coolantFrac, hasFuel, channels);

        // Read after the scram override above, so a scrammed core always steps at 100.
        int ins = insertion;
        if (simple) stepSimple(lvl, flow, coolantFrac, hasFuel, channels, ins);

        if (!newModel && !simple) {
            // kInf is quadratic in enrichment: enrichment 3 gives 0.86 + 0.42 - 0.072 = 1.208.
            // Without fuel, enrichment counts as 0.
            float e = hasFuel ? enrichment : 0f;
            float kInf = 0.86f + 0.14f * e - 0.008f * e * e;

            // Fuel mass term, full at 150 mB per channel.
            float fMass = (float) Math.sqrt(Math.min(1f, fuel.getFluidAmount() / (float) (channels * 150)));

            // Leakage shrinks as the core grows.
            float fLeak = 1f - 0.18f / (float) Math.sqrt(channels);

            // Water and graphite moderate; hot water moderates less.
            float tCool = Math.min(temperature, 650f);
            // The density factor falls from 1 at 300 C to its 0.5 floor at 612.5 C, and tCool caps
            // the input at 650 C.
            float waterDensity = Math.max(0.5f, 1f - 0.0016f * (tCool - 300f));
            // Moderation ranges from 0.82 to 1.08: a full vessel of dense water adds 0.18, and
            // graphite adds 0.01 per block up to 0.08.
            float fMod = 0.82f + 0.18f * coolantFrac * waterDensity + Math.min(0.08f, graphite * 0.01f);

            // Rod worth grows with the rod coverage of the core.
            float rodRatio = rodRatio(channels);
            // With every column covered, rodRatio is 4/3, so rod worth is 0.55 × (1 - e^-1.87) =
            // 0.465, and full insertion multiplies k by 0.535.
            float rodWorth = 0.55f * (1f - (float) Math.exp(-1.4f * rodRatio));
            float fRod = 1f - rodWorth * ins / 100f;

            // Doppler feedback above 300 C.
            float fDoppler = 1f - 0.00004f * Math.max(0f, temperature - 300f);

            // Relative xenon above 3 adds no more negative worth; at equilibrium xenon removes 3.2
            // %.
            float xenonRel = xenon / XENON_EQUILIBRIUM;
            float fXenon = 1f - 0.032f * Math.min(3f, xenonRel);
            float fPoison = 1f - poison;

            // Without fuel k is 0, which makes rho -1 below and the flux decays.
            kEff = hasFuel ? (kInf * fMass * fLeak * fMod * fRod * fDoppler * fXenon * fPoison) : 0f;

            // Reactivity; at or above beta the core is prompt critical.
            float rho = kEff > 0f ? (kEff - 1f) / kEff : -1f;
            // beta() shrinks with MOX, which lowers the prompt-critical threshold.
            float beta = beta();
            float g;  // d(ln flux)/dt
            // Three regimes for the logarithmic growth rate g: prompt critical (capped at 25 per
            // second), delayed supercritical, and subcritical (floored at -2 per second).
            if (rho >= beta) {
                // For example, rho = beta + 0.001 gives g = 1 per second. The broadcast goes out
                // only on the first step of an excursion.
                g = Math.min(25f, (rho - beta) / PROMPT_GENERATION_TIME);
                if (!excursion) {
                    excursion = true;
                    broadcast(lvl, "reactor.goingnuclear.prompt_critical", ChatFormatting.DARK_RED);
                }
            } else if (rho > 0f) {
                // For example, rho = 0.001 with beta = 0.0065 gives g = 0.08 × 0.001 / 0.0055 =
                // 0.0145 per second, a period near 69 s.
                g = LAMBDA_DELAYED * rho / (beta - rho);
                excursion = false;
            } else {
                // Subcritical: the flux decays.
                g = Math.max(-2f, rho / 0.02f);
                excursion = false;
            }
            // The 5e-7 source term per step keeps a subcritical core above zero and gives a
            // startup something to grow from.
            flux = (float) (flux * Math.exp(g * DT)) + 5.0E-7f;
            flux = Math.max(1.0E-6f, Math.min(8f, flux)); // hard clamp
            // Unfueled, flux is pinned at 1e-6 whatever the kinetics say.
            if (!hasFuel) flux = 1.0E-6f;
            if (!wentCritical && flux > 0.01f) {
                wentCritical = true;
                // Awarded once, since wentCritical is saved.
                Radiation.awardNear(lvl, worldPosition, 24.0, "critical");
            }

            // -- Decay heat: 7 % of power, fading slowly once power drops ----------
            // Decay heat follows 7 % of power upward at once, but falls by only 0.3 % per step
            // (about 1.2 % per second) once power drops.
            decayHeat = Math.max(decayHeat * 0.997f, power() * 0.07f);
            // The fall halves the value in about 230 steps (0.997^230 ≈ 0.5), roughly 58 s. For
            // example, 9 channels at full flux hold 0.63 before falling.
            if (decayHeat < 0.001f) decayHeat = 0f;  // avoids asymptoting near zero forever

            // -- Iodine and xenon ---------------------------------------------------
            iodine += (LAMBDA_IODINE * (flux - iodine)) * DT;
            // Iodine relaxes toward the flux. Xenon is made directly and from iodine decay, and
            // removed by decay and by burn-off proportional to flux, so xenon rises after a power
            // drop.
            xenon += ((XENON_DIRECT * flux + LAMBDA_IODINE * iodine)
                    - (LAMBDA_XENON + XENON_BURN * flux) * xenon) * DT;
            xenon = Math.max(0f, xenon);

        }

        // The heat we take out of the core: from the new model, the simple model,
        // or flux plus decay heat per channel.
        float power = power();
        // The period meter takes omega from whichever model ran: the plant, SimpleCore, or the
        // flux ratio of the old model.
        measurePeriod(newModel && plant != null ? plant.core.omega()
                : simple ? simpleCore.omega() : fluxOmega());
        // Steam per second at full power.
        double steamAtFull = (double) Config.TURBINES_PER_PLANT.get()
                * Config.GENERATOR_MAX_OUTPUT.get();
        // Thermal output as a fraction of one plant's full power: the plant's heat to coolant,
        // simpleOut, or flux plus per-channel decay heat.
        double thermal = newModel && plant != null ? Math.max(0, plant.core.heatToCoolant())
                : simple ? simpleOut : flux + decayHeat / Math.max(1, channels);
        // heatBudget = thermal × full-power steam rate × 0.25 s. For example, if
        // TURBINES_PER_PLANT × GENERATOR_MAX_OUTPUT is 200, thermal 0.5 gives 25. No fuel and no
        // residual heat gives 0.
        heatBudget = !hasFuel && !(thermal > 1e-3)
                ? 0 : Math.max(0, thermal) * steamAtFull * DT;
        // boil spends the budget now, before burn-up and before the old model's heat balance
        // below.
        boil(lvl);

        // -- Fuel burn-up: fuel turns into spent fuel solution with power ----------
        if (hasFuel) {
            // Burn per step is power × 5000 / FUEL_LIFETIME_TICKS mB. For example, power 1 with a
            // lifetime of 100000 ticks burns 0.05 mB per step, one whole mB every 20 steps.
            fuelBurn += power * STEP * 1000f / Config.FUEL_LIFETIME_TICKS.get();
            if (fuelBurn >= 1f) {
                // Only whole mB are drained; the fraction stays in fuelBurn.
                int whole = (int) fuelBurn;
                fuelBurn -= whole;
                int before = fuel.getFluidAmount();
                // Waste receives what was actually drained, which is less than whole if the tank
                // ran low. Enrichment drops by 45 % of the share used: 10 of 1000 mB lowers it by
                // 0.45 %.
                int used = fuel.drain(whole, IFluidHandler.FluidAction.EXECUTE).getAmount();
                waste.fill(new FluidStack(ModFluids.SPENT_FUEL_SOLUTION.get(), used),
                        IFluidHandler.FluidAction.EXECUTE);
                // Enrichment drops with the share of fuel used, down to 0.2.
                enrichment = Math.max(0.2f, enrichment - enrichment * 0.45f * used / Math.max(1, before));
                // Fission product poisons, up to 12 %.
                poison = Math.min(0.12f, poison + used / (float) (channels * 5000));
            }
        }

        // Channel glow follows the flux.
        setChannelGlow(lvl, glowFor(hasFuel, flux));
        // RBMK caps show the heat stage: 3 on excursion, then by temperature or flux.
        if (rbmk) {
            // For example, 600 C gives stage 2 even at low flux. Stage 0 needs at most 160 C and
            // at most 0.15 flux.
            setCapHeat(lvl, excursion ? 3
                    : temperature > 520f || flux > 0.85f ? 2
                    : temperature > 160f || flux > 0.15f ? 1 : 0);
        }

        // Old-model heat balance. The new and simple models set temperature and pressure
        // themselves.
        if (!newModel && !simple) {
            // -- Heat balance of the old model: core heat in, forced cooling out
            float heatIn = (power + decayHeat) * HEAT_PER_POWER;
            // Cooling is proportional to flow and to the excess over 330 C. Full flow at 400 C
            // removes 100 × 0.0005 × 70 = 3.5 degrees per step, and nothing is removed below 330
            // C.
            float heatOut = flow * 0.0005f * Math.max(0f, temperature - COOLANT_INLET_TEMPERATURE);
            // Below half fill, cooling falls linearly: at 25 % fill it is halved.
            if (coolantFrac < 0.5f) heatOut *= coolantFrac * 2f;      // poor contact when low
            temperature += (heatIn - heatOut);
            // 0.2 % of the gap to ambient leaks away each step.
            temperature -= (temperature - AMBIENT) * 0.002f;          // slow ambient exchange
            temperature = Math.max(AMBIENT, temperature);

            // Pressure follows the temperature and falls with the coolant level.
            float fillFactor = 0.4f + 0.6f * coolantFrac;
            // For example, 820 C with a full vessel gives 1 + 155 × 1 × 1 = 156 bar. The heat-up
            // factor caps at 1.35 (1100 C), and an empty vessel keeps 40 % of the pressure term.
            pressure = 1f + NOMINAL_PRESSURE
                    * Math.min(1.35f, Math.max(0f, (temperature - AMBIENT) / 800f))
                    * fillFactor;
        }

        // Relief valve: opens on pressure or by hand, and vents coolant while open.
        updateReliefValve(lvl);
        // ARGUS runs after the physics, so an insertion, valve opening or scram it makes takes
        // effect from the next step.
        runSafety(lvl, hasFuel, coolantFrac);

        if (valveOpen) {
            lvl.sendParticles(ParticleTypes.CLOUD,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1.2, worldPosition.getZ() + 0.5,
                    4, 0.2, 0.1, 0.2, 0.08);
        }

        // Warn every 20 s while the steam buffer is full.
        if (hasFuel && power > 0.05f && outBuffer.getFluidAmount() > outBuffer.getCapacity() * 0.95
                && timer % 400 == 0) {
            // Every 400 ticks, while the out buffer is above 95 % and power is above 0.05.
            broadcast(lvl, "reactor.goingnuclear.steam_blocked", ChatFormatting.GOLD);
        }

        // Checked on every step that pressure stays at or above 195 bar.
        if (pressure >= RUPTURE_PRESSURE && Config.ACCIDENTS_ENABLED.get()) primaryBreak(lvl);

        // 60 is a multiple of 5, so this fires every 3 s while above 1200 C.
        if (temperature > 1200f && timer % 60 == 0) {
            lvl.playSound(null, worldPosition, SoundEvents.WARDEN_HEARTBEAT, SoundSource.BLOCKS, 3f, 0.5f);
            lvl.playSound(null, worldPosition, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 1.5f, 0.3f);
            lvl.sendParticles(ParticleTypes.LARGE_SMOKE, worldPosition.getX() + 0.5,
                    worldPosition.getY() + 2, worldPosition.getZ() + 0.5, 8, 1.5, 1.0, 1.5, 0.02);
        }

        // -- Old model: hot, poorly cooled fuel makes hydrogen and takes damage.
        if (!newModel && temperature > 1100f && coolantFrac < 0.6f) {
            // Old and simple models: above 1100 C with less than 60 % coolant, 1300 C adds 4
            // hydrogen and 2 points of fuel damage per step.
            hydrogen += (temperature - 1100f) * 0.02f;
            fuelDamage = Math.min(100f, fuelDamage + (temperature - 1100f) * 0.01f);
        }
        // Above 60 hydrogen, a burn comes with a 1 in 250 chance per step, or at once above 1500
        // C.
        if (Config.ACCIDENTS_ENABLED.get() && hydrogen > 60f
                && (lvl.random.nextInt(250) == 0 || temperature > 1500f)) {
            hydrogenExplosion(lvl);
        }

        // -- Containment pressure and integrity ------------------------------------
        updateContainment(lvl);
        // Radiation follows power, decay heat, temperature and fuel damage.
        float targetRad = Math.min(100f, power * 5f + decayHeat * 10f
                + Math.max(0f, temperature - 300f) / 15f + fuelDamage * 0.6f);
        // Radiation closes 10 % of the gap per step toward a target of power × 5 + decay heat × 10
        // + (temperature - 300) / 15 + fuel damage × 0.6, capped at 100.
        radiation += (targetRad - radiation) * 0.1f;

        // RBMK only: warns every 200 ticks while running with the lever under 15 %.
        if (rbmk && hasFuel && insertion < ORM_MIN && flux > 0.02f && timer % 200 == 0) {
            broadcast(lvl, "reactor.goingnuclear.orm_low", ChatFormatting.GOLD);
        }

        // A meltdown ends the step early and skips the water display, irradiation and sync below;
        // meltdown calls changed itself.
        if (temperature >= Config.MELTDOWN_TEMPERATURE.get() || fuelDamage >= 100f) {
            meltdown(lvl);
            return;
        }

        // Water blocks once a second, irradiation every 2 s, client sync every half second.
        if (timer % 20 == 0) updateWaterBlocks(lvl);
        if (timer % 40 == 0 && Config.RADIATION_EFFECTS.get()) irradiate(lvl);
        if (timer % 10 == 0) syncToClient();
        setChanged();
    }

    /** A random incident: a heat surge, a spurious trip or a forced valve opening. */
    private void randomIncident(ServerLevel lvl) {
        // kind 0..4 is a heat surge (50 %). 5..7 is a spurious scram if ARGUS is on (30 %).
        // Otherwise a valve bursts if a relief port exists, or else a surge happens.
        int kind = lvl.random.nextInt(10);
        if (kind < 5) {
            // Half the time a heat surge.
            temperature += 90f;
            broadcast(lvl, "reactor.goingnuclear.incident.disturbance", ChatFormatting.GOLD);
        } else if (kind < 8 && argusOn()) {
            // A spurious trip, only with ARGUS on.
            broadcast(lvl, "reactor.goingnuclear.incident.trip", ChatFormatting.RED);
            triggerScram(lvl, true);
        } else if (valves > 0) {
            // A relief valve bursts open for a while.
            manualValve = true;
            // 60 steps is 15 s of forced opening.
            valveBurst = 60;
            broadcast(lvl, "reactor.goingnuclear.incident.burst", ChatFormatting.YELLOW);
        } else {
            temperature += 90f;
            broadcast(lvl, "reactor.goingnuclear.incident.disturbance", ChatFormatting.GOLD);
        }
    }

    /**
     * The new-model plant, created from the current state on first use.
     */
    private PlantSim plant() {
        if (plant == null) {
            // Fresh standard config. applyDesign adjusts rod worth and design constants on each
            // step afterwards.
            PlantConfig cfg = PlantConfig.standard();

            cfg.timeCompression = Config.TIME_COMPRESSION.get();
            cfg.rodSpeed = Config.ROD_SPEED.get();
            cfg.tripLowFlow = 0.45;

            cfg.seed = worldPosition.asLong(); // steady pattern of variation

            plant = new PlantSim(cfg);
            // In DRIVEN mode the controller supplies flow, heat sink, fill and pressure each step
            // through setDriven.
            plant.setMode(PlantSim.Mode.DRIVEN);

            // Start from the current temperature, coolant 80 K below the fuel.
            double tk = temperature + 273.15;
            // For example, 320 C gives fuel at 593 K and coolant at 513 K. Both floors keep a cold
            // start at room temperature or above.
            plant.core.setTemperaturesInstant(tk, Math.max(300, tk - 80));
            plant.setDrivenTemperature(Math.max(293.15, tk - 80));
            // The shutdown bank starts fully in only when the lever is at 99 % or more.
            plant.core.setRodsInstant(insertion / 100.0, insertion >= 99 ? 1.0 : 0.0);
            plant.core.setScram(scram);
        }
        return plant;
    }

    /** Applies the built core (rods, fuel, graphite, layout, design) to the plant. */
    private void applyDesign(PlantSim m, boolean hasFuel, int chs) {
        // Rod worth is normalized so that coverage 1 gives 12. Full coverage (4/3, layout factor
        // 1) gives 12 × 0.845 / 0.753 = 13.5, and the clamp keeps it between 0.6 and 14.4.
        double rodRatio = rodRatio(chs) * layout.rodWorthFactor();
        double rodScale = (1.0 - Math.exp(-1.4 * rodRatio)) / (1.0 - Math.exp(-1.4));
        m.cfg.regulatingRodWorth = 12.0 * Math.min(1.2, Math.max(0.05, rodScale));

        // Effective enrichment is scaled by the square root of fuel fill (against 150 mB per
        // channel) and by 1 - 3 × poison, with a floor of 0.1. Half fill and 0.1 poison give
        // enrichment × 0.707 × 0.7.
        m.core.setEnrichment(hasFuel ? Math.max(0.1, enrichment * Math.sqrt(Math.min(1.0, fuel.getFluidAmount()
                / (double) (chs * 150))) * (1.0 - 3 * poison)) : 0.1);
        // Graphite gives 0.15 per block up to 1.2, plus the layout's own reactivity.
        m.core.setBonusReactivity(Math.min(1.2, graphite * 0.15) + layout.reactivityDollars);
        m.cfg.radialPeaking = layout.radialPeaking;
        m.cfg.chfFactor = layout.chfFactor(); 
        m.core.setMox(hasFuel ? mox : 0.0);
        // Design-specific feedback and scram behaviour come from the water or the graphite
        // template.
        PlantConfig d = rbmk ? GRAPHITE_DESIGN : WATER_DESIGN;
        m.cfg.kVoid = d.kVoid;
        m.cfg.kModerator = d.kModerator;
        m.cfg.positiveScramDollars = d.positiveScramDollars;
        m.cfg.scramTime = d.scramTime;
    }

    /** One step of the new model. */
    private void stepNewModel(ServerLevel level, int flow, float coolantFrac, boolean hasFuel, int channels) {
        // Config values are reread each step, so changes apply without rebuilding the plant.
        PlantSim m = plant();
        PlantConfig cfg = m.cfg;
        cfg.timeCompression = Config.TIME_COMPRESSION.get();
        cfg.rodSpeed = Config.ROD_SPEED.get();
        m.setProtectionEnabled(false);   // we handle the trip edge ourselves
        applyDesign(m, hasFuel, channels);

        // rodTarget may hold the rods in place while withdrawal is blocked.
        double regulating = rodTarget(level, m);
        // Shutdown bank: fully in when the lever is at 99 % or more, held where it is while
        // withdrawal is blocked, withdrawn otherwise.
        double shutdown = insertion >= 99 ? 1.0
                         : rodStop ? Math.max(0, m.core.rodShutdown()) : 0.0;
        m.setRodTargets(regulating, shutdown);
        // manualTrip is asserted on every scrammed step, and resetTrip runs once, on the step the
        // scram clears.
        if (scram) m.manualTrip();
        else if (lastScram) m.resetTrip();
        lastScram = scram;

        // Primary pressure from the outlet temperature and the fill level.
        double outlet = m.core.outletTemp();
        // Fill factor runs from 0.4 to 1. heatUp runs from 0 at 300 K to 1 at the inlet
        // temperature and is squared, then swell adds pressure above rated coolant temperature +
        // 18 K. A full vessel with the outlet at the inlet temperature and no swell gives
        // ratedPressure.
        double fill = 0.4 + 0.6 * coolantFrac;
        double heatUp = Math.max(0, Math.min(1, (outlet - 300) / (cfg.inletTemp - 300)));
        double p = (1 + (cfg.ratedPressure - 1) * heatUp * heatUp
                + cfg.swellBarPerKelvin * Math.max(0, outlet - (cfg.ratedCoolantTemp + 18))) * fill;
        // The reports include this controller's own boil report from the previous step.
        collectChain(level.getGameTime());
        // What the secondary does back: heat it cannot carry away raises the pressure.
        double sink = 1.0;
        // chainIsPhysical returns true, so this branch always runs: the heat sink comes from steam
        // actually carried against full-plant steam, and back pressure from the fullest report.
        if (chainIsPhysical()) {
            double steamAtFull = (double) Config.TURBINES_PER_PLANT.get()
                    * Config.GENERATOR_MAX_OUTPUT.get();
            sink = ChainMath.heatSink(chainSteamPerSec, steamAtFull, m.core.thermalPower());
            p += ChainMath.backPressureBar(chainFill, Config.STEAM_BACK_PRESSURE_BAR.get());
        }
        // The heat port share is added on top; unlike the simple model, the sum is not capped at 1
        // here.
        sink += heatPorts(level, m.core.thermalPower());

        m.setDriven(flow / 100.0, sink, coolantFrac, p);

        m.step(DT);
        // Decay accounting counts time, not steps.
        physHistory.step(DT,
                hasFuel ? m.core.power() : 0, 
                cfg.timeCompression);
        // The cached analysis no longer matches the plant.
        physics = null;

        // With the steam side nearly full, the vessel boils off.
        double boiled = chainFill > 0.8
                ? m.boilOffRate() * DT * vesselCapacity : 0;
        // Boil-off is a fraction of vessel capacity, taken only while the steam side is over 80 %
        // full. Amounts under 1 mB remove nothing, and the fraction is not kept.
        if (boiled >= 1) {
            vesselCoolant = Math.max(0, vesselCoolant - (int) boiled);
            addContainmentPressure((float) (boiled * 1.7));
        }

        PlantSnapshot s = m.snapshot();
        // Kept for hotLegCelsius, which boil uses for its temperature factor.
        lastHotLegC = s.hotLegK() - 273.15;

        // Announce the start of a prompt-critical excursion.
        boolean wasExcursion = excursion;
        excursion = s.prompt();
        if (excursion && !wasExcursion) {
            broadcast(level, "reactor.goingnuclear.prompt_critical", ChatFormatting.DARK_RED);
        }

        // Clamped to the range 1e-10..8.
        flux = (float) Math.max(1e-10, Math.min(8, s.power()));
        if (!hasFuel) flux = 1e-10f;
        // Converts dollars to rho, then k = 1 / (1 - rho) with rho capped at 0.9. For example, 0.5
        // dollars at beta 0.0065 gives rho 0.00325 and k 1.0033.
        double rho = s.reactivityDollars() * beta();
        kEff = hasFuel ? (float) (1 / (1 - Math.min(0.9, rho))) : 0f;
        iodine = (float) m.core.meanIodine();
        // Plant xenon is relative, so it is scaled back into the old model's units.
        xenon = (float) (m.core.meanXenon() * XENON_EQUILIBRIUM);
        // Per-channel decay heat times channels, matching power().
        decayHeat = (float) (s.decayHeat() * channels);

        temperature = (float) (s.meanFuelK() - 273.15);
        // Pressure closes 35 % of the gap to the computed value each step.
        pressure += ((float) p - pressure) * 0.35f; // smoothed
        // Hydrogen as a percent of the plant's zirconium hydrogen total, capped at 100.
        hydrogen = (float) Math.min(100, s.hydrogenKgTotal()
                / m.cfg.zirconiumHydrogenKg * 100);
        // Fuel damage only grows.
        fuelDamage = Math.max(fuelDamage, (float) (Math.max(s.claddingDamage(),
                s.meltFraction() * 3) * 100));
        // Over a quarter melted counts as fully damaged, which makes the tick call meltdown.
        if (s.meltFraction() > 0.25) fuelDamage = 100;
        // Handed to ARGUS when USE_PROTECTION is on.
        rpsMask = s.tripMask();

        if (!wentCritical && flux > 0.01f) {
            wentCritical = true;
            Radiation.awardNear(level, worldPosition, 24.0, "critical");
        }
    }

    /** One step of the simple model. */
    private void stepSimple(ServerLevel lvl, int flow, float coolantFrac, boolean hasFuel, int chs, int ins) {
        // The simple model follows a power target built from lever, enrichment, fuel amount,
        // channels and layout reactivity. Without fuel the target is 0.
        double tgt = hasFuel ? ChainMath.simplePowerTarget(
                ins, enrichment, fuel.getFluidAmount(), chs,
                layout.reactivityDollars) : 0.0;
        simpleCore.step(tgt, scram, hasFuel,
                Config.SIMPLE_RESPONSE_SECONDS.get(), DT);
        double p = simpleCore.power();
        flux = (float) Math.max(1e-10, p);
        kEff = hasFuel ? (float) ReactorPhysics.kEff(
                simpleCore.reactivityDollars(), simpleCore.betaEff()) : 0f;
        // The simple model never reports prompt criticality.
        excursion = false;
        // Same decay heat rule as the old model, but from SimpleCore power, which is not
        // multiplied by channels.
        decayHeat = Math.max(decayHeat * 0.997f, (float) p * 0.07f);
        if (decayHeat < 0.001f) decayHeat = 0f;
        xenon = (float) (simpleCore.xenon() * XENON_EQUILIBRIUM);
        iodine = (float) simpleCore.iodine();
        if (!wentCritical && flux > 0.01f) {
            wentCritical = true;
            Radiation.awardNear(lvl, worldPosition,
                    24.0, "critical");
        }
        // -- Thermal loop -----------------------------------------------
        collectChain(lvl.getGameTime());
        // Same full-power steam rate that the tick uses for heatBudget.
        double steamAtFull = (double) Config.TURBINES_PER_PLANT.get()
                * Config.GENERATOR_MAX_OUTPUT.get();
        double heat = p + decayHeat;
        // Heat ports add to the sink, and the sum is capped at 1.
        double sink = ChainMath.heatSink(chainSteamPerSec, steamAtFull, heat);
        sink = Math.min(1, sink + heatPorts(lvl, heat));
        // Cooling reach is full at full flow with at least half fill. Flow 50 at 25 % fill gives
        // 0.5 × 0.5 = 0.25.
        double reach = Math.min(1, flow / 100.0) * Math.min(1, coolantFrac / 0.5);
        // Heat carried to the coolant, proportional to reach and to the temperature above ambient.
        // The tick turns it into the steam budget.
        simpleOut = reach * Math.max(0, temperature - AMBIENT)
                * SIMPLE_COOL / SIMPLE_HEAT;
        double cool = reach * sink;
        temperature = (float) ChainMath.simpleTemperatureStep(
                temperature, heat, cool, AMBIENT, SIMPLE_HEAT,
                SIMPLE_COOL, DT);
        // Same pressure curve as the old model, plus steam back pressure from the fullest report.
        float fillFactor = 0.4f + 0.6f * coolantFrac;
        pressure = 1f + NOMINAL_PRESSURE * Math.min(1.35f,
                Math.max(0f, (temperature - AMBIENT) / 800f))
                * fillFactor;
        pressure += (float) ChainMath.backPressureBar(chainFill,
                Config.STEAM_BACK_PRESSURE_BAR.get());
    }

    /**
     * Always present and always saved, whichever model runs.
     */
    private final SimpleCore simpleCore = new SimpleCore();
    /** Heat the simple model carried to the coolant in the last step. */
    private double simpleOut;

    public static final double SHORT_PERIOD = 10.0;
    /**
     * Steam mB per unit of heat in boil. The heat sink report divides the steam rate by it again.
     */
    public static final double STEAM_PER_HEAT = 2.0;

    /**
     * Regulating rod target. While withdrawal is blocked the rods hold where they are.
     */
    private double rodTarget(ServerLevel lvl, PlantSim m) {
        double tgt = insertion / 100.0;
        double now = m.core.rodRegulating();
        // While the shutdown bank is still in, the regulating rods do not move out.
        if (insertion < 99 && m.core.rodShutdown() > 0.001) tgt = Math.max(tgt, now);
        // A positive, finite period means power is rising.
        double period = m.stablePeriodSeconds();
        double power = m.core.power();
        boolean rising = period > 0 && period < 1e8;
        // With the block disabled, the raw lever value is returned and the shutdown-bank hold
        // above is ignored.
        if (!Config.ROD_WITHDRAWAL_BLOCK.get()) {
            rodStop = false;
            return insertion / 100.0;
        }
        // Block on a short period, on power forecast 30 s ahead, or on the metered period.
        float meter = measuredPeriod();
        // Forecast check is power × e^(30 / period). At power 0.5, a 60 s period gives 0.82 and is
        // allowed; a 40 s period gives 1.06 and is blocked.
        boolean block = !scram && ((rising && (period < ROD_STOP_PERIOD
                || power * Math.exp(30.0 / period) >
                        ROD_HOLD_POWER)) || (meter > 0 && meter < ROD_STOP_METER));
        // A block only applies to withdrawal (target below current) or while the shutdown bank has
        // not fully left; it never holds an insertion.
        rodStop = block && (tgt < now
                || (insertion < 99 && m.core.rodShutdown() > 0));
        if (!rodStop) return tgt;
        // Moving in is still allowed while rodStop is set.
        if (tgt >= now) return tgt;
        // The notice repeats at most every 600 ticks, 30 s.
        if (lvl.getGameTime() - rodStopNoticed > 600) {
            rodStopNoticed = lvl.getGameTime();
            broadcast(lvl, "reactor.goingnuclear.rod_stop", ChatFormatting.GOLD);
        }
        return now;
    }

    /**
     * Starts far enough back that the first notice is never suppressed.
     */
    private long rodStopNoticed = -1000;

    /** Whether rod withdrawal is blocked. */
    public boolean rodStop() {
        return rodStop;
    }

    /**
     * Turns the heat budget into steam in the out buffer, using up vessel coolant.
     */
    private void boil(ServerLevel lvl) {
        // A temperature factor of zero or less means no boiling this step.
        double tf = ChainMath.temperatureFactor(hotLegCelsius(), BOIL_REFERENCE_C);
        double perWater = Config.STEAM_PER_WATER.get();
        double room = outBuffer.getCapacity() - outBuffer.getFluidAmount();
        // The last tenth of the vessel is not boiled.
        double byWater = Math.max(0, vesselCoolant - vesselCapacity * 0.1) * perWater;
        // The heat used is the budget scaled by the temperature factor (at most 1), limited both
        // by room in the out buffer and by water above the 10 % reserve, each converted to heat by
        // dividing by STEAM_PER_HEAT.
        double heat = tf <= 0 ? 0 : Math.max(0, Math.min(
                heatBudget * Math.min(1, tf), Math.min(room, byWater) / STEAM_PER_HEAT));
        heatBudget -= heat;
        // For example, heat 30.6 makes 61.2 mB: 61 go into the buffer now and 0.2 waits in
        // steamAcc.
        double take = heat * STEAM_PER_HEAT;
        steamAcc += take;
        int mb = (int) steamAcc;
        steamAcc -= mb;
        if (mb > 0) {
            if (!steamAwarded) {
                steamAwarded = true;
                Radiation.awardNear(lvl, worldPosition, 24.0, "first_steam");
            }
            outBuffer.fill(new FluidStack(ModFluids.STEAM.get(), mb),
                    IFluidHandler.FluidAction.EXECUTE);
            // Water used is steam divided by STEAM_PER_WATER, again with the fraction carried
            // over.
            waterAcc += mb / perWater;
            int used = (int) waterAcc;
            waterAcc -= used;
            vesselCoolant = Math.max(0, vesselCoolant - used);
        }
        // steamRate moves 30 % of the way toward this step's mB/s (take / 0.25).
        steamRate += ((take / DT) - steamRate) * 0.3f;
        if (steamRate < 1f) steamRate = 0f; // below 1 mB/s reads as zero
        // The controller reports itself as a heat sink at its own position, with heat per second
        // and out buffer fill, for the next collectChain.
        reportHeatSink(worldPosition, (float) (steamRate / STEAM_PER_HEAT),
                (float) outBuffer.getFluidAmount() / outBuffer.getCapacity(), lvl.getGameTime());
    }

    /** Records a heat sink's report. */
    private void reportHeatSink(BlockPos pos, float steamPerSec, float steamFill, long gameTime) {
        boilerReports.put(pos.asLong(), new HeatReport(steamPerSec, steamFill, gameTime));
    }

    /** Steam made, mB/s. */
    public float steamRate() {
        return steamRate;
    }

    /**
     * Sums recent heat sink reports and drops the ones older than 100 ticks.
     */
    private void collectChain(long now) {
        double steam = 0;
        double fill = 0;
        int n = 0;
        Iterator<HeatReport> it = boilerReports.values().iterator();
        while (it.hasNext()) {
            HeatReport r = it.next();
            // 100 ticks is 20 steps. Stale reports are removed through the iterator while summing.
            if (now - r.gameTime() > 100) { it.remove(); continue; }
            steam += r.rate();
            // Fill takes the highest report; rate is the sum of all reports.
            fill = Math.max(fill, r.fill());
            n++;
        }
        chainSteamPerSec = steam;
        chainFill = fill;
        chainLinked = n > 0;
    }

    /**
     * The steam chain always acts as the heat sink.
     */
    public boolean chainIsPhysical() {
        return true;
    }

    /** Hot leg temperature for the readout. */
    public double hotLegCelsius() {
        // With no plant, or before the first new-model step (NaN), the mean temperature stands in.
        return plant != null && !Double.isNaN(lastHotLegC) ? lastHotLegC : temperature;
    }

    public double chainSteam() {
        return chainSteamPerSec;
    }

    /** Snapshot of the new-model plant, or null if there is none. */
    public PlantSnapshot plantSnapshot() {
        // Null until plant() has built a plant.
        return plant == null ? null : plant.snapshot();
    }

    private void broadcast(ServerLevel level, String key, ChatFormatting color) {
        // Players within 32 blocks around SableCompat's box, shown on the action bar.
        for (Player p : level.getEntitiesOfClass(Player.class, SableCompat.around(level, worldPosition, 32))) {
            p.displayClientMessage(Component.translatable(key).withStyle(color), true);
        }
    }

    // -- ARGUS, the automatic safety operator ----------------------------------

    private final SafetyAgent safety = new SafetyAgent();
    /** Trip mask of the plant protection, passed on to ARGUS. */
    private int rpsMask;
    /** Last time ARGUS spoke, so it doesn't talk over itself. */
    private long safetySaid = -1000;
    /** 0 = follow the config, 1 = on, other = off. */
    private int argusMode;
    /**
     * Quiet suppresses chat messages, but say still records argusLast.
     */
    private boolean argusQuiet;
    private String argusLast = "";
    private long argusLastTime = -1;

    /** On when set on, or by default when auto scram is enabled. */
    public boolean argusOn() {
        // Mode 0 follows AUTO_SCRAM; any value other than 0 or 1 is off.
        return argusMode == 1
                || (argusMode == 0 && Config.AUTO_SCRAM.get());
    }

    public int argusMode() {
        return argusMode;
    }

    public void setArgusMode(int m) {
        argusMode = m;
        // Changing the mode clears ARGUS's state.
        safety.reset();
        changed();
    }

    public boolean argusQuiet() {
        return argusQuiet;
    }

    public void setArgusQuiet(boolean q) {
        argusQuiet = q;
        changed();
    }

    public void setArgusSensitivity(double s) {
        safety.setSensitivity(s);
        changed();
    }

    public SafetyAgent argus() {
        return safety;
    }

    public String argusLast() {
        return argusLast;
    }

    public long argusLastTime() {
        return argusLastTime;
    }

    /** One ARGUS step; reset while it is off, scrammed or unfueled. */
    private void runSafety(ServerLevel lvl, boolean hasFuel, float coolantFrac) {
        // While off, scrammed or unfueled, ARGUS is reset every step, so it starts fresh
        // afterwards.
        if (!argusOn() || scram || !hasFuel) {
            safety.reset();
            return;
        }
        // The period reading is 0 when PERIOD_TRIP is off, and the trip mask is 0 when
        // USE_PROTECTION is off.
        float per = measuredPeriod();
        SafetyAgent.Readings r = new SafetyAgent.Readings(
                temperature, Config.SCRAM_TEMPERATURE.get(),
                pressure, SCRAM_PRESSURE,
                Config.PERIOD_TRIP.get() ? per : 0, power(), coolantFrac,
                pumpOn, valves > 0,
                outBuffer.getFluidAmount() > outBuffer.getCapacity() * 0.95,
                Config.USE_PROTECTION.get() ? rpsMask : 0, rbmk);
        SafetyAgent.Decision d = safety.step(r, DT, lvl.random);
        // Record that ARGUS acted.
        if (d.act() != SafetyAgent.Act.NONE && d.act() != SafetyAgent.Act.WATCH) {
            // Every action other than NONE or WATCH is logged at the agent's clock.
            safety.brain().intervened(safety.clock());
        }
        switch (d.act()) {
            case PUMP_ON -> {
                pumpOn = true;
                say(lvl, "pump", d.reason(), ChatFormatting.GOLD);
            }
            case OPEN_VALVE -> {
                manualValve = true;
                // 40 steps is 10 s of forced opening.
                valveBurst = 40;
                say(lvl, "valve", d.reason(), ChatFormatting.GOLD);
            }
            case INSERT -> {
                // INSERT adds d.amount() percent, capped at 100.
                insertion = Math.min(100, insertion + d.amount());
                say(lvl, "insert", d.reason(), ChatFormatting.GOLD);
            }
            case SCRAM -> {
                safetySaid = -1000; // the scram message is always said
                say(lvl, "scram", d.reason(), ChatFormatting.RED);
                triggerScram(lvl, true);
            }
            default -> { }
        }
    }

    /** Records the action and tells nearby players, at most once every 3 s. */
    private void say(ServerLevel lvl, String act, String why, ChatFormatting color) {
        // Recorded even when quiet or rate-limited.
        argusLast = act + ":" + why;
        argusLastTime = lvl.getGameTime();
        // At least 60 ticks between messages; in quiet mode there are none.
        if (argusQuiet || lvl.getGameTime() - safetySaid < 60) return;
        safetySaid = lvl.getGameTime();
        for (Player p : lvl.getEntitiesOfClass(Player.class, SableCompat.around(lvl, worldPosition, 32))) {
            // Sent to chat (false), not to the action bar.
            p.displayClientMessage(Component.translatable(
                    "reactor.goingnuclear.ai." + act,
                    Component.translatable("reactor.goingnuclear.ai.why." + why)).withStyle(color), false);
        }
        changed();
    }

    /** ARGUS worry, for the readout. */
    public float safetyWorry() {
        return (float) safety.worry();
    }

    private void triggerScram(ServerLevel lvl, boolean automatic) {
        // Manual scrams are remembered by ARGUS.
        if (!automatic) safety.brain().playerScram(safety.clock());
        scram = true;
        insertion = 100;
        // AZ5 sound for an RBMK, the standard scram sound otherwise.
        lvl.playSound(null, worldPosition,
                (rbmk ? ModSounds.AZ5.get() : ModSounds.SCRAM.get()),
                SoundSource.BLOCKS, 1.6f, 1f);
        Radiation.awardNear(lvl, worldPosition, 24, "scram");
        // Only players within 16 blocks see the scram message.
        for (Player p : lvl.getEntitiesOfClass(Player.class, SableCompat.around(lvl, worldPosition, 16))) {
            p.displayClientMessage(Component.translatable(automatic ? "reactor.goingnuclear.auto_scram" : "reactor.goingnuclear.scram")
                    .withStyle(ChatFormatting.RED), true);
        }
        changed();
    }

    private void updateReliefValve(ServerLevel level) {
        // The new state comes from a manual request, from overpressure, or from closing below 150
        // bar or on an empty vessel. A closing valve stays open with STUCK_VALVE_CHANCE on each
        // step it tries to close.
        boolean open = valveOpen;
        // A manual opening needs a relief port and some coolant to vent.
        if (valves > 0 && manualValve && vesselCoolant > 0) {
            open = true;
        } else if (!open && valves > 0 && pressure > VALVE_OPEN_PRESSURE) {
            open = true;
        } else if (open && (pressure < VALVE_CLOSE_PRESSURE || vesselCoolant <= 0)) {
            open = level.random.nextFloat() < Config.STUCK_VALVE_CHANCE.get();
        }
        if (open) {
            // Each open step vents up to 80 mB of coolant, pressurizes the containment, and adds
            // three times as much steam to the steam tank.
            int lost = Math.min(vesselCoolant, 80);
            vesselCoolant -= lost;
            addContainmentPressure(lost * 1.7f);
            steam.fill(new FluidStack(ModFluids.STEAM.get(), lost * 3), IFluidHandler.FluidAction.EXECUTE);
            // Hiss and steam at the relief ports.
            if (timer % 10 == 0) {
                for (BlockPos p : lastPorts) {
                    if (level.getBlockEntity(p) instanceof ReactorPortBlockEntity port
                            && port.kind() == ReactorPortKind.RELIEF) {
                        level.playSound(null, p, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS,
                                1.4f, 0.55f + level.random.nextFloat() * 0.2f);
                        level.sendParticles(ParticleTypes.CLOUD, p.getX() + 0.5, p.getY() + 1,
                                p.getZ() + 0.5, 12, 0.15, 0.4, 0.15, 0.12);
                    }
                }
            }
        }
        // Relief ports and clients are updated only when the state changes.
        if (open != valveOpen) {
            valveOpen = open;
            // Relief ports show whether they vent.
            for (BlockPos p : lastPorts) {
                if (level.getBlockEntity(p) instanceof ReactorPortBlockEntity port
                        && port.kind() == ReactorPortKind.RELIEF) port.setVenting(open);
            }
            changed();
        }
    }

    /** Released steam pressurizes a sealed containment, in proportion to its volume. */
    private void addContainmentPressure(float steamMb) {
        // For example, 80 mB vented into volume 100 adds 80 × 1.7 / 6000 = 0.023 bar. Without a
        // sealed containment nothing is added.
        if (containmentSealed && containmentVolume > 0) {
            containmentPressure += steamMb / (containmentVolume * 60f);
        }
    }

    /** The primary loop has split. */
    private void primaryBreak(ServerLevel lvl) {
        double x = worldPosition.getX() + 0.5, y = worldPosition.getY() + 0.5, z = worldPosition.getZ() + 0.5;
        // Only the first unsealed break blows the shell open. A sealed containment takes a
        // contained steam explosion on every break, and an already opened shell takes none.
        if (!containmentSealed && blastStage == 0) {
            blastStage = 1;
            Blasts.steamExplosion(lvl, x, y, z, 4f, false);
        } else if (containmentSealed) {
            Blasts.steamExplosion(lvl, x, y, z, 4f, true);
        }
        // 85 % of the coolant is lost, and it is spilled as contamination unless sealed.
        int lost = (int) (vesselCoolant * 0.85f);
        vesselCoolant -= lost;
        addContainmentPressure(lost * 1.7f);
        // Pressure drops to 2 bar after the split.
        pressure = 2f;
        radiation = Math.min(100f, radiation + 25f);
        if (!containmentSealed) Contamination.spill(lvl, worldPosition, lost);
        broadcast(lvl, "reactor.goingnuclear.rupture", ChatFormatting.DARK_RED);
        changed();
    }

    /** Hydrogen burn: inside containment it raises the pressure, outside it blows the shell open. */
    private void hydrogenExplosion(ServerLevel lvl) {
        double x = worldPosition.getX() + 0.5, y = worldPosition.getY() + 0.5, z = worldPosition.getZ() + 0.5;
        // Blast power is 2 + hydrogen / 25, capped at 10: 60 gives 4.4. Hydrogen is consumed even
        // when nothing further happens.
        float power = Math.min(10f, 2f + hydrogen / 25f);
        hydrogen = 0f;
        if (!containmentSealed && blastStage >= 1) return; // the shell is already open
        if (!containmentSealed) blastStage = 1;
        broadcast(lvl, "reactor.goingnuclear.hydrogen_explosion", ChatFormatting.DARK_RED);
        if (containmentSealed) {
            // Sealed: the burn adds 2.5 bar to the containment and causes a contained blast.
            containmentPressure += 2.5f;
            Blasts.hydrogenBlast(lvl, x, y, z, power, true, boxMin, boxMax);
        } else {
            // Unsealed: the blast goes off two blocks up, 1500 contamination is spilled, and the
            // fuel counts as destroyed.
            Blasts.hydrogenBlast(lvl, x, y + 2, z, power, false, boxMin, boxMax);
            Contamination.spill(lvl, worldPosition, 1500);
            fuelDamage = 100f;
        }
    }

    /**
     * Rescans the containment every 200 ticks and fails it on overpressure.
     */
    private void updateContainment(ServerLevel level) {
        // Called only on step ticks, and 5, 205, 405 … are step ticks, so the containment is
        // rescanned every 200 ticks.
        if (timer % 200 == 5) {
            Containment.Result r = Containment.scan(level, boxMin, boxMax);
            boolean was = containmentSealed;
            containmentSealed = r.sealed();
            containmentVolume = r.volume();
            // A newly sealed containment starts at 0 bar.
            if (containmentSealed && !was) {
                containmentPressure = 0f;
                Radiation.awardNear(level, worldPosition, 24.0, "containment");
            }
        }
        if (containmentSealed) {
            // Bleeds 0.02 bar per step. Above 6 bar, with accidents on, it fails and spills 2500.
            containmentPressure = Math.max(0f, containmentPressure - 0.02f);
            if (containmentPressure > 6f && Config.ACCIDENTS_ENABLED.get()) {
                containmentSealed = false;
                containmentPressure = -1f;
                broadcast(level, "reactor.goingnuclear.containment_failure", ChatFormatting.DARK_RED);
                Contamination.spill(level, worldPosition, 2500);
                changed();
            }
        } else {
            containmentPressure = -1f;
        }
    }

    private static int glowFor(boolean hasFuel, float flux) {
        // -1 means unfueled. Stages 0 to 3 begin at flux 0.001, 0.05, 0.25 and 0.7.
        if (!hasFuel || flux <= 0.001f) return -1;
        return flux < 0.05f ? 0 : flux < 0.25f ? 1 : flux < 0.7f ? 2 : 3;
    }

    /**
     * Realistic disaster mode: an explosion, ruins and fallout.
     */
    private void realisticMeltdown(ServerLevel level, BlockPos pos) {
        // The position goes through SableCompat.global before the explosion and the fallout.
        Vec3 at = SableCompat.global(level, Vec3.atCenterOf(pos));
        level.explode(null, at.x, at.y, at.z, 4f, Level.ExplosionInteraction.BLOCK);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y + 1, at.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 1, at.z, 80, 2.5, 1.5, 2.5, 0.15);
        // Ruins are centered on the middle of the box floor.
        BlockPos core = new BlockPos(
                (boxMin.getX() + boxMax.getX()) / 2, boxMin.getY(), (boxMin.getZ() + boxMax.getZ()) / 2);
        Ruins.Devastation ruin = new Ruins.Devastation(level, core, boxMin, boxMax, 2, 6);
        ruin.landAt(BlockPos.containing(at));
        ruin.step(0, 1);
        ruin.pit();
        ruin.scatter(8);
        Fallout.get(level).release(BlockPos.containing(at), 400);
    }

    private boolean insideBox(BlockPos n) {
        // Inclusive on every face, so shell blocks count as inside.
        return n.getX() >= boxMin.getX() && n.getX() <= boxMax.getX()
            && n.getY() >= boxMin.getY() && n.getY() <= boxMax.getY()
            && n.getZ() >= boxMin.getZ() && n.getZ() <= boxMax.getZ();
    }

    /**
     * Gives heat to blocks outside the shell next to the heat ports.
     *
     * @return the share of the core's heat they took.
     */
    private double heatPorts(ServerLevel level, double thermal) {
        // With no ports, no heat mod, or negligible output, nothing is carried.
        if (lastHeatPorts.isEmpty() || !NewAgeHeat.available() || thermal <= 1e-4) return 0;
        // Each port can carry at most 1 / TURBINES_PER_PLANT of the core's heat.
        double perPortShare = 1.0 / Config.TURBINES_PER_PLANT.get();
        double carried = 0;
        float heatPerSecond = (float) (Config.HEAT_PORT_HEAT.get()
                * Math.min(1, thermal));
        for (BlockPos port : lastHeatPorts) {
            float want = heatPerSecond * DT;
            float given = 0;
            BlockState ps = level.getBlockState(port);

            // A facing port feeds only its front, unless the front points into the shell.
            Direction front = ps.hasProperty(HeatPortBlock.FACING)
                    ? ps.getValue(HeatPortBlock.FACING) : null;
            for (Direction d : Direction.values()) {
                // A port whose front points into the box tries every side; otherwise only its
                // front.
                if (front != null && d != front && !insideBox(port.relative(front))) continue;
                BlockPos n = port.relative(d);
                // Heat is never given into the shell or the core.
                if (insideBox(n)) continue;
                given += NewAgeHeat.give(level.getBlockEntity(n), want - given, 0.8f);
                if (given >= want) break;
            }
            // For example, with 2 turbines, thermal 1 and a port that delivers everything it
            // wants, carried is 0.5.
            if (want > 0) carried += perPortShare * Math.min(1, thermal) * (given / want);
        }
        // Returned as a fraction of thermal, capped at 1.
        return Math.min(1, carried / thermal);
    }

    /**
     * Sets the heat stage shown on the RBMK caps.
     */
    private void setCapHeat(ServerLevel level, int heat) {
        // Cached, so an unchanged stage costs no block updates; scan does not reset capHeat.
        if (heat == capHeat) return;
        capHeat = heat;
        for (BlockPos p : lastCaps) {
            BlockState s = level.getBlockState(p);
            // Positions that no longer hold an RbmkCapBlock are skipped.
            if (s.getBlock() instanceof RbmkCapBlock && s.getValue(RbmkCapBlock.HEAT) != heat) {
                level.setBlock(p, s.setValue(RbmkCapBlock.HEAT, heat), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Reads the core interior into a layout of cells and rod columns.
     */
    private static CoreLayout readLayout(ServerLevel lvl, int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ, boolean graphite,
            List<BlockPos> rods) {
        // Interior size is the box minus the shell on each side.
        int w = maxX - minX - 1;
        int h = maxY - minY - 1;
        int d = maxZ - minZ - 1;
        // An empty interior, or one wider than 13 on x or z, falls back to the reference layout.
        if (w <= 0 || h <= 0 || d <= 0 || w > 13 || d > 13) return CoreLayout.reference();
        byte[] cell = new byte[w * h * d];
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int y = 0; y < h; y++) for (int z = 0; z < d; z++) for (int x = 0; x < w; x++) {
            var s = lvl.getBlockState(at.set(minX + 1 + x, minY + 1 + y, minZ + 1 + z));
            Block b = s.getBlock();
            // Cell codes: 0 empty or other, 1 graphite, 2 fuel channel, 3 other RBMK channel.
            byte c = 0;
            if (b instanceof RbmkChannelBlock rc) {
                c = rc.kind() == RbmkChannelBlock.Kind.FUEL
                        ? (byte) 2 : (byte) 3;
            } else if (b instanceof FuelChannelBlock) {
                c = 2;
            } else if (s.is(ModBlocks.GRAPHITE_MODERATOR.get())
                    || s.is(ModBlocks.RBMK_GRAPHITE.get())) {
                c = 1;
            }
            // Index order runs x fastest, then z, then y.
            cell[x + z * w + y * w * d] = c;
        }
        // Rod columns come from the x and z of each rod channel or drive; positions outside the
        // interior are ignored.
        boolean[] rodColumn = new boolean[w * d];
        for (BlockPos r : rods) {
            int x = r.getX() - minX - 1, z = r.getZ() - minZ - 1;
            if (x >= 0 && z >= 0 && x < w && z < d) rodColumn[x + z * w] = true;
        }
        return CoreLayout.of(w, h, d, cell, rodColumn, graphite);
    }

    /**
     * Whether a block fits the given structure type (Water or RBMK).
     */
    private static boolean belongs(BlockState s,
                                    boolean rbmk) {
        Block b = s.getBlock();
        // Generic parts match neither list, so they belong to both designs.
        boolean rbmkPart = b instanceof RbmkBlocks.Shield || b instanceof RbmkBlocks.Console
                || b instanceof RbmkBlocks.Nozzle || b instanceof RbmkCapBlock;
        boolean waterPart = s.is(ModBlocks.REACTOR_CASING.get()) || s.is(ModBlocks.REACTOR_GLASS.get())
                || (b instanceof ReactorPortBlock && !(b instanceof RbmkBlocks.Nozzle))
                || (b instanceof ReactorControllerBlock && !(b instanceof RbmkBlocks.Console));
        // An RBMK accepts anything that is not water-specific, and a water reactor anything that
        // is not RBMK-specific.
        return rbmk ? !waterPart : !rbmkPart;
    }

    private void setChannelGlow(ServerLevel level, int glow) {
        // Only stage changes touch the blocks. scan sets glowLevel to -2 to force one pass.
        if (glow == glowLevel) return;
        glowLevel = glow;
        boolean fueled = glow >= 0;
        int g = Math.max(0, glow);
        for (BlockPos ch : lastChannels) {
            BlockState s = level.getBlockState(ch);
            // Only FuelChannelBlock positions are updated; other blocks in the list are skipped.
            if (!(s.getBlock() instanceof FuelChannelBlock)) continue;
            if (s.getValue(FuelChannelBlock.FUELED) != fueled || s.getValue(FuelChannelBlock.GLOW) != g) {
                // UPDATE_ALL so that neighbours and clients see the change.
                level.setBlock(ch, s.setValue(FuelChannelBlock.FUELED, fueled)
                        .setValue(FuelChannelBlock.GLOW, g), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Effects on unprotected players near a radiating reactor. The range grows with the radiation.
     */
    private void irradiate(ServerLevel lvl) {
        if (radiation < 15f) return; // too low to matter
        // Range is 8.75 blocks at the 15 % threshold and 30 blocks at 100 %.
        double range = 5 + radiation / 4f; // 20 at 60%
        AABB box = SableCompat.around(lvl, worldPosition, range);
        for (Player plr : lvl.getEntitiesOfClass(Player.class, box)) {
            if (plr.isCreative() || plr.isSpectator()) continue;
            // Protection is a per-check chance to skip the player.
            if (plr.getRandom().nextFloat() < RadiationHandler.protection(plr)) continue;
            // Effects last 100 ticks and this runs every 40 ticks, so they stay on while the
            // player remains in range.
            plr.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
            if (radiation >= 30f) plr.addEffect(new MobEffectInstance(MobEffects.POISON, 100, radiation >= 60f ? 1 : 0));
            if (radiation >= 60f) plr.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 0));
        }
    }

    // -- Meltdown --------------------------------------------------------------

    private void meltdown(ServerLevel lvl) {
        // Without meltdowns, the core is pinned at 1400 C and fuel damage is capped at 60, so the
        // fuel damage trigger does not fire again right away.
        if (!Config.MELTDOWN_ENABLED.get()) {
            // Meltdowns disabled: hold the core hot but intact.
            if (argusOn()) {
                // With ARGUS on, the core is also scrammed.
                scram = true;
                insertion = 100;
            }
            temperature = 1400f;
            fuelDamage = Math.min(fuelDamage, 60f);
            changed();
            return;
        }
        BlockPos pos = worldPosition;
        double x = pos.getX() + 0.5, y = pos.getY() + 0.5, z = pos.getZ() + 0.5;

        // The meltdown award reaches 48 blocks.
        Radiation.awardNear(lvl, pos, 48.0, "meltdown");
        broadcast(lvl, "reactor.goingnuclear.meltdown", ChatFormatting.DARK_RED);

        // A sealed containment keeps the blast and the corium inside.
        if (containmentSealed) {
            // Contained meltdown: a block explosion and a corium block one above the middle of the
            // box floor.
            lvl.explode(null, x, y, z, 4f, Level.ExplosionInteraction.BLOCK);
            // A corium block on the floor of the shell.
            BlockPos floor = new BlockPos((boxMin.getX() + boxMax.getX()) / 2, boxMin.getY() + 1,
                    (boxMin.getZ() + boxMax.getZ()) / 2);
            lvl.setBlock(floor, ModBlocks.CORIUM.get().defaultBlockState()
                    .setValue(CoriumBlock.AGE, 0), Block.UPDATE_ALL);
        } else if (Config.DISASTER_MODE.get() == Config.DisasterMode.REALISTIC) {
            realisticMeltdown(lvl, pos);
            blastStage = 2;
        } else {
            // A prompt-critical runaway at high flux is a resonance cascade, if enabled.
            boolean cascade = Config.RESONANCE_CASCADE.get() && excursion && flux >= CASCADE_FLUX;
            if (cascade) broadcast(lvl, "reactor.goingnuclear.resonance_cascade", ChatFormatting.LIGHT_PURPLE);
            // ReactorExplosion is told whether the shell was already opened, and whether this is a
            // cascade.
            ReactorExplosion.start(lvl, pos, boxMin, boxMax, blastStage >= 1, cascade);
            blastStage = 2;
        }
        // Unsealed: heavy contamination and a cloud of wither and poison that shrinks from radius
        // 10 to 0 over 1800 ticks.
        if (!containmentSealed) {
            Contamination.spill(lvl, pos, 4000);
            Vec3 at = SableCompat.global(lvl, Vec3.atCenterOf(pos));
            AreaEffectCloud cloud = new AreaEffectCloud(lvl, at.x, at.y, at.z);
            cloud.setRadius(10f);
            cloud.setDuration(1800);
            cloud.setRadiusPerTick(-10f / 1800f);
            cloud.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1));
            cloud.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 1));
            lvl.addFreshEntity(cloud);
        } else {
            // Sealed: a small spill.
            Contamination.spill(lvl, pos, 500);
        }

        // Resets to a cold, disassembled core; the MELTDOWN state shows for 600 ticks, 30 s.
        temperature = AMBIENT;
        flux = 1e-10f;
        radiation = 100f;
        fuelDamage = 100f;
        meltdownTicks = 30 * 20;
        // Drops the plant so that a rebuilt reactor starts from these values.
        plant = null;
        physics = null;
        assembled = false;
        Radiation.unregister(this);
        clearWaterBlocks(lvl);
        interiorAir = List.of();
        // Ports lose their controller link and the port list is emptied.
        for (BlockPos p : lastPorts) {
            if (lvl.getBlockEntity(p) instanceof ReactorPortBlockEntity port) port.setController(null);
        }
        lastPorts = List.of();
        changed();
    }

    /**
     * Flood-fills the reactor shell from this controller and checks whether it
     * forms a valid reactor.
     */
    private void scan(ServerLevel level) {
        // Breadth-first fill over ReactorPart blocks, starting at the controller and tracking the
        // bounding box.
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        int controllers = 0;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

        queue.add(worldPosition);
        seen.add(worldPosition);
        // The loop stops once more than MAX_PARTS have been seen, which is reported below as
        // too_big.
        while (!queue.isEmpty() && seen.size() <= MAX_PARTS) {
            BlockPos cur = queue.poll();
            // Counts every controller the fill reaches; exactly one is allowed.
            if (level.getBlockState(cur).getBlock() instanceof ReactorControllerBlock) {
                controllers++;
            }
            minX = Math.min(minX, cur.getX()); maxX = Math.max(maxX, cur.getX());
            minY = Math.min(minY, cur.getY()); maxY = Math.max(maxY, cur.getY());
            minZ = Math.min(minZ, cur.getZ()); maxZ = Math.max(maxZ, cur.getZ());
            for (Direction d : Direction.values()) {
                BlockPos n = cur.relative(d);
                if (seen.contains(n)) continue;
                if (level.getBlockState(n).getBlock() instanceof ReactorPart) {
                    seen.add(n);
                    queue.add(n);
                }
            }
        }

        String bad = null;
        String arg = "";
        List<BlockPos> chs = new ArrayList<>();
        List<BlockPos> ports = new ArrayList<>();
        List<BlockPos> air = new ArrayList<>();
        List<BlockPos> drives = new ArrayList<>();
        List<BlockPos> rodChannels = new ArrayList<>();
        List<BlockPos> caps = new ArrayList<>();
        List<BlockPos> heatPorts = new ArrayList<>();
        boolean rbmkCore = false, waterCore = false;
        // The controller block chooses the design.
        boolean console = level.getBlockState(worldPosition).getBlock() instanceof RbmkBlocks.Console;
        BlockPos foreign = null;
        int rods = 0, outs = 0, ins = 0, fuelPorts = 0, graphiteCount = 0, valveCount = 0;
        // Outer sizes: a box from x 0 to x 4 is 5 wide.
        int sx = maxX - minX + 1, sy = maxY - minY + 1, sz = maxZ - minZ + 1;

        if (seen.size() > MAX_PARTS) {
            bad = "too_big";
        } else if (controllers != 1) {
            bad = "multiple_controllers";
        } else if (Math.min(sx, Math.min(sy, sz)) < MIN_SIZE
                || Math.max(sx, Math.max(sy, sz)) > MAX_SIZE) {
            bad = "bad_size";
            arg = sx + " x " + sy + " x " + sz;
        }

        // Every block in the box is checked until the first problem. bad == null guards all three
        // loops because break only leaves the innermost one.
        for (int y = minY; bad == null && y <= maxY; y++)
        for (int x = minX; bad == null && x <= maxX; x++)
        for (int z = minZ; bad == null && z <= maxZ; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState s = level.getBlockState(pos);
            Block b = s.getBlock();
            // 1 on a face, 2 on an edge, 3 at a corner.
            int onBoundary = (x == minX || x == maxX ? 1 : 0)
                    + (y == minY || y == maxY ? 1 : 0)
                    + (z == minZ || z == maxZ ? 1 : 0);
            String at = pos.getX() + ", " + pos.getY() + ", " + pos.getZ();

            if (onBoundary > 0) {
                if (!(b instanceof ReactorPart)) {
                    // A hole in the shell.
                    bad = "shell_hole";
                    arg = at;
                    break;
                }
                // Edges and corners must be casing, or shield for an RBMK.
                if (onBoundary >= 2 && !s.is(console ? ModBlocks.RBMK_SHIELD.get()
                        : ModBlocks.REACTOR_CASING.get())) {
                    bad = console ? "rbmk_edge" : "bad_edge";
                    arg = at;
                    break;
                }
                // Parts of the other design.
                if (foreign == null && !belongs(s, console)) foreign = pos;
                if (b instanceof FuelChannelBlock || b instanceof RbmkChannelBlock
                        || s.is(ModBlocks.GRAPHITE_MODERATOR.get())
                        || s.is(ModBlocks.RBMK_GRAPHITE.get())) {
                    // Core parts may not sit in the shell.
                    bad = "core_in_shell";
                    arg = at;
                    break;
                }
                if (b instanceof HeatPortBlock) {
                    heatPorts.add(pos);
                } else if (b instanceof RbmkCapBlock) {
                    // Caps and drives belong on the top face only.
                    if (y != maxY) { bad = "cap_placement"; arg = at; break; }
                    caps.add(pos);
                } else if (b instanceof ControlRodDriveBlock) {
                    if (y != maxY) { bad = "rod_placement"; arg = at; break; }
                    drives.add(pos);
                } else if (b instanceof ReactorControllerBlock) {
                    // The controller must sit on a side face, not on an edge, the top or the
                    // bottom.
                    if (onBoundary != 1 || y == minY || y == maxY) {
                        bad = "controller_placement"; arg = at; break;
                    }
                } else if (b instanceof ReactorPortBlock) {
                    ports.add(pos);
                    // The port's mode decides which count it adds to.
                    switch (s.getValue(ReactorPortBlock.MODE)) {
                        case HOT_LEG -> outs++;
                        case COLD_LEG -> ins++;
                        case RELIEF -> valveCount++;
                        case FUEL -> fuelPorts++;
                        default -> { }
                    }
                }
            } else {
                // The interior is either coolant space or core parts.
                if (s.isAir() || s.getFluidState().is(FluidTags.WATER)) {
                    // Air or water inside counts as coolant space.
                    air.add(pos);
                } else if (s.is(ModBlocks.RBMK_GRAPHITE.get())) {
                    graphiteCount++;
                    if (foreign == null && !console) foreign = pos;
                } else if (b instanceof RbmkChannelBlock rc) {
                    rbmkCore = true;
                    if (foreign == null && !console) foreign = pos;
                    graphiteCount++; // RBMK channels count as graphite
                    if (rc.kind() == RbmkChannelBlock.Kind.FUEL) chs.add(pos);
                    else rodChannels.add(pos);
                }
                else if (b instanceof FuelChannelBlock) {
                    waterCore = true;
                    // In a console (RBMK) build, a water fuel channel is foreign.
                    if (foreign == null && console) foreign = pos;
                    chs.add(pos);
                } else if (b instanceof ControlRodDriveBlock) {
                    bad = "rod_placement";
                    arg = at;
                    break;
                } else if (s.is(ModBlocks.GRAPHITE_MODERATOR.get())) {
                    graphiteCount++;
                    if (foreign == null && console) foreign = pos;
                } else {
                    bad = "interior_blocked";
                    arg = at;
                    break;
                }
            }
        }

        // A core is one design: RBMK elements next to reactor water are refused.
        if (bad == null && rbmkCore && waterCore) bad = "mixed_core";

        // A part of the other design refuses assembly and names its position.
        if (bad == null && foreign != null) {
            bad = console ? "rbmk_foreign" : "bwr_foreign";
            arg = foreign.getX() + ", " + foreign.getY() + ", " + foreign.getZ();
        }

        // An RBMK needs RBMK channels.
        if (bad == null && console && !rbmkCore) {
            bad = "rbmk_no_channels";
        }

        // From here on rbmkCore means the design chosen by the console, not the channels that were
        // found.
        rbmkCore = console;

        // Every drive must sit over a channel column, and every column needs a drive.
        Set<Long> columns = new HashSet<>();
        // Columns are x, z keys: rod channels for an RBMK, fuel channels for water.
        for (BlockPos c : rbmkCore ? rodChannels : chs) {
            columns.add(BlockPos.asLong(c.getX(), 0, c.getZ()));
        }
        int covered = 0;
        if (bad == null) {
            for (BlockPos d : drives) {
                if (columns.contains(BlockPos.asLong(d.getX(), 0, d.getZ()))) {
                    covered++;
                } else {
                    bad = rbmkCore ? "rod_without_channel" : "rod_without_fuel";
                    arg = d.getX() + ", " + d.getY() + ", " + d.getZ();
                    break;
                }
            }
        }
        // Only checked when some drives exist; with none, the no_rod check below reports it.
        if (bad == null && !drives.isEmpty() && covered < columns.size()) {
            for (long col : columns) {
                BlockPos c = BlockPos.of(col);
                boolean has = false;
                for (BlockPos d : drives) has |= d.getX() == c.getX() && d.getZ() == c.getZ();
                if (!has) {
                    bad = "not_enough_rods";
                    // Reported at the top of the column that lacks a drive.
                    arg = c.getX() + ", " + maxY + ", " + c.getZ();
                    break;
                }
            }
        }

        rods = drives.size();
        if (bad == null) {
            // The first missing requirement wins.
            if (chs.isEmpty()) bad = "no_channel";
            else if (rods == 0) bad = "no_rod";
            else if (outs == 0) bad = "no_hot_leg";
            else if (ins == 0) bad = "no_cold_leg";
            else if (fuelPorts == 0) bad = "no_fuel_port";
            else if (rbmkCore && rodChannels.isEmpty()) bad = "no_rod";
            // A water reactor needs interior space for its water.
            else if (air.isEmpty() && !rbmkCore) bad = "no_water_space";
        }

        boolean wasAssembled = assembled;
        // problem is empty when assembled, so the tooltip shows no problem line.
        assembled = bad == null;
        rbmk = rbmkCore;
        problem = assembled ? "" : "reactor.goingnuclear.problem." + bad;
        problemArg = arg;
        channelCount = chs.size();
        rodCount = rods;
        rodColumns = covered;
        columnCount = columns.size();
        // Drives, caps, heat ports and layout change only on success; counts and the channel list
        // always update.
        if (bad == null) {
            lastDrives = drives;
            pushedInsertion = -1; // push the rods again on the next tick
        }
        graphite = graphiteCount;
        valves = valveCount;
        lastChannels = chs;
        if (bad == null) lastCaps = caps;
        lastHeatPorts = bad == null ? heatPorts : List.of();
        // RBMK rod columns come from rod channels; water rod columns come from the drives.
        if (bad == null) layout = readLayout(level, minX, minY, minZ,
                maxX, maxY, maxZ, rbmkCore, rbmkCore ? rodChannels : drives);
        boxMin = new BlockPos(minX, minY, minZ);
        boxMax = new BlockPos(maxX, maxY, maxZ);
        glowLevel = -2; // force a glow update
        if (assembled) setChannelGlow(level, glowFor(fuel.getFluidAmount() > 0, flux));
        else glowLevel = -1;

        // Ports are linked only while the reactor is assembled.
        for (BlockPos p : lastPorts) {
            // Ports that left the structure are unlinked; current ports are linked only if
            // assembled.
            if (!ports.contains(p) && level.getBlockEntity(p) instanceof ReactorPortBlockEntity port) {
                port.setController(null);
            }
        }
        for (BlockPos p : ports) {
            if (level.getBlockEntity(p) instanceof ReactorPortBlockEntity port) {
                port.setController(assembled ? worldPosition : null);
            }
        }
        lastPorts = ports;

        if (assembled) {
            // Lowest first, so the water fills from the bottom.
            air.sort(Comparator.comparingInt((BlockPos pos) -> pos.getY())
                    .thenComparingInt(pos -> pos.getX())
                    .thenComparingInt(pos -> pos.getZ()));
            // The sorted list later decides which blocks fill first.
            interiorAir = air;
            // 1000 mB per open block, or per fuel channel for an RBMK, with a floor.
            vesselCapacity = rbmk ? Math.max(4000, chs.size() * 1000)
                    : Math.max(1000, air.size() * 1000);
            // For example, 20 open blocks give 20000 mB. Coolant above a reduced capacity is cut
            // off.
            if (vesselCoolant > vesselCapacity) vesselCoolant = vesselCapacity;
        } else {
            clearWaterBlocks(level);
            interiorAir = List.of();
        }

        if (assembled && !wasAssembled) {
            Radiation.awardNear(level, worldPosition, 24.0, "assemble_reactor");
        }
        if (assembled && !wasAssembled && rbmkCore) {
            Radiation.awardNear(level, worldPosition, 24.0, "rbmk");
        }
        // Clients are told at once only when assembly changes; other results show on the next
        // regular sync.
        if (wasAssembled != assembled) changed();
    }

    /** Moves the rod drives to the shown insertion when it or the scram changes. */
    private void pushRods(ServerLevel lvl) {
        // While withdrawal is blocked, the drives show the higher of the lever and the actual
        // rods.
        int shown = insertion;
        if (rodStop && plant != null) {
            // While withdrawal is blocked, show where the rods actually are.
            shown = Math.max(insertion, (int) Math.round(plant.core.rodRegulating() * 100));
        }
        // Sent only on a change, together with the scram and the design.
        if (shown == pushedInsertion && scram == pushedScram) return;
        pushedInsertion = shown;
        pushedScram = scram;
        for (BlockPos p : lastDrives) {
            if (lvl.getBlockEntity(p) instanceof ControlRodDriveBlockEntity drive) {
                drive.drive(shown, scram, rbmk);
            }
        }
    }

    /**
     * Share of channel columns covered by rods, scaled by 4/3; 0 without rods.
     */
    private float rodRatio(int chs) {
        // For example, 3 of 4 columns covered gives 4/3 × 0.75 = 1.0, and all covered gives 1.333.
        if (rodCount <= 0) return 0f;
        return 1.3333334f * Math.min(1f, rodColumns / (float) Math.max(1, columnCount));
    }

    /**
     * Shows the coolant level as water blocks inside the shell, filling from the bottom.
     */
    private void updateWaterBlocks(ServerLevel lvl) {
        if (interiorAir.isEmpty()) return;
        float frac = (float) vesselCoolant / Math.max(1, vesselCapacity);
        // For example, 20 blocks at 55 % gives round(11.0) = 11 water blocks. Any coolant at all
        // shows at least one.
        int tgt = vesselCoolant > 0 ? Math.max(1, Math.round(frac * interiorAir.size())) : 0;

        // Cap block changes per call.
        int budget = 24;
        // At most 24 block changes per call, lowest first, so a large level change takes several
        // seconds to show.
        for (int i = 0; i < interiorAir.size() && budget > 0; i++) {
            BlockPos p = interiorAir.get(i);
            BlockState s = lvl.getBlockState(p);
            boolean isWater = s.is(Blocks.WATER);
            if (i < tgt) {
                // Only air becomes water and only water becomes air; other blocks are left alone.
                if (s.isAir()) {
                    lvl.setBlock(p, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                    budget--;
                }
            } else if (isWater) {
                lvl.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                budget--;
            }
        }
        // Bubbles in the water while hot
        if (temperature > 250f && tgt > 0) {
            for (int k = 0; k < 3; k++) {
                // Bubbles appear only at filled positions.
                BlockPos p = interiorAir.get(lvl.random.nextInt(Math.min(tgt, interiorAir.size())));
                lvl.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, p.getX() + 0.5, p.getY() + 0.3,
                        p.getZ() + 0.5, 2, 0.2, 0.1, 0.2, 0.0);
            }
        }
    }

    /** Removes the water blocks inside the shell. */
    private void clearWaterBlocks(ServerLevel level) {
        for (BlockPos p : interiorAir) {
            if (level.getBlockState(p).is(Blocks.WATER)) level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Delayed neutron fraction; pure MOX lowers it by 40 %.
     */
    private float beta() {
        // For example, mox 0.5 gives 0.0065 × 0.8 = 0.0052.
        return BETA * (1f - 0.39999998f * mox);
    }

    /** Fraction of MOX in the fuel. */
    public float mox() {
        return mox;
    }

    /**
     * Called when fuel is added. Enrichment and MOX blend by volume, and the
     * poisons are diluted by the new fuel.
     */
    public void onFuelAdded(int added, float addedEnrichment) {
        onFuelAdded(added, addedEnrichment, 0f);
    }

    public void onFuelAdded(int added, float addedEnrichment, float addedMox) {
        // The tank already holds the added fuel: total includes it, and before is what was there
        // earlier.
        int total = fuel.getFluidAmount();
        int before = Math.max(0, total - added);
        // For example, 1000 mB at 3.0 plus 500 mB at 4.5 gives (3000 + 2250) / 1500 = 3.5.
        enrichment = total <= 0 ? 0 : (enrichment * before + addedEnrichment * added) / total;
        mox = total <= 0 ? 0 : (mox * before + addedMox * added) / total;
        // Award for loading MOX.
        if (addedMox > 0 && level instanceof ServerLevel sl) {
            Radiation.awardNear(sl, worldPosition, 24.0, "mox");
        }
        // For example, poison 0.06 with 1000 of 1500 mB being old fuel becomes 0.04.
        poison *= (float) before / Math.max(1, total);
    }

    /**
     * Marks the block for saving and pushes a block update, so clients reread the same NBT.
     */
    private void changed() {
        setChanged();
        syncToClient();
    }

    private void syncToClient() {
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    // -- Persistence & sync ----------------------------------------------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider regs, boolean clientPacket) {
        // The same tag serves saving and client sync; clientPacket changes nothing here.
        super.write(tag, regs, clientPacket);
        tag.putBoolean("Assembled", assembled);
        tag.putString("Problem", problem);
        tag.putString("ProblemArg", problemArg);
        tag.putInt("Channels", channelCount);
        tag.putInt("Rods", rodCount);
        tag.putInt("RodColumns", rodColumns);
        tag.putInt("Columns", columnCount);
        tag.putInt("Graphite", graphite);
        tag.putInt("Valves", valves);
        tag.putInt("Vessel", vesselCoolant);
        tag.putInt("VesselCap", vesselCapacity);
        tag.putFloat("Flux", flux);
        tag.putDouble("MeterRate", logRate);
        // Simple model state is always saved; the plant only when it exists.
        ListTag list = new ListTag();
        // The simple model's numbers are stored as a list of doubles.
        for (double d : simpleCore.save()) list.add(DoubleTag.valueOf(d));
        tag.put("SimpleCore", list);
        tag.putInt("DataVersion", DATA_VERSION);
        if (plant != null) {
            ListTag pl = new ListTag();
            for (double d : plant.save()) pl.add(DoubleTag.valueOf(d));
            tag.put("Plant", pl);
        }
        tag.putDouble("PhysOperating", physHistory.operatingSeconds);
        tag.putDouble("PhysSince", physHistory.sinceShutdown);
        tag.putDouble("PhysP0", physHistory.p0);
        tag.putBoolean("PhysRunning", physHistory.running);
        tag.putFloat("K", kEff);
        tag.putFloat("Iodine", iodine);
        tag.putFloat("Xenon", xenon);
        tag.putFloat("Enrichment", enrichment);
        tag.putFloat("Mox", mox);
        tag.putBoolean("Rbmk", rbmk);
        tag.putBoolean("Excursion", excursion);
        tag.putFloat("Poison", poison);
        tag.putFloat("Temp", temperature);
        tag.putFloat("Decay", decayHeat);
        tag.putFloat("Pressure", pressure);
        tag.putFloat("Flow", flowRate);
        tag.putInt("Insertion", insertion);
        tag.putBoolean("Scram", scram);
        tag.putBoolean("ValveOpen", valveOpen);
        tag.putBoolean("Pump", pumpOn);
        tag.putBoolean("ManualValve", manualValve);
        tag.putInt("ValveBurst", valveBurst);
        tag.putFloat("Hydrogen", hydrogen);
        tag.putFloat("FuelDamage", fuelDamage);
        tag.putBoolean("Sealed", containmentSealed);
        tag.putFloat("ContainmentPressure", containmentPressure);
        tag.putInt("ContainmentVolume", containmentVolume);
        tag.putFloat("Radiation", radiation);
        // wentCritical is stored under the HadSteam key and read back from it.
        tag.putBoolean("HadSteam", wentCritical);
        tag.putFloat("FuelBurn", fuelBurn);
        tag.putInt("ArgusMode", argusMode);
        tag.putBoolean("ArgusQuiet", argusQuiet);
        tag.putDouble("ArgusSens", safety.sensitivity());
        // ARGUS memory is written into the same tag.
        safety.brain().save(tag);
        tag.putInt("MeltdownTicks", meltdownTicks);
        tag.putLong("BoxMin", boxMin.asLong());
        tag.putLong("BoxMax", boxMax.asLong());
        // Each tank gets its own compound.
        tag.put("Cold", saveTank(coldBuffer, regs));
        tag.put("Out", saveTank(outBuffer, regs));
        tag.put("Fuel", saveTank(fuel, regs));
        tag.put("Waste", saveTank(waste, regs));
        tag.put("Steam", saveTank(steam, regs));
        tag.putInt("Blasts", blastStage);
    }

    private static CompoundTag saveTank(FluidTank tank, HolderLookup.Provider regs) {
        CompoundTag t = new CompoundTag();
        tank.writeToNBT(regs, t);
        return t;
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider regs, boolean clientPacket) {
        super.read(tag, regs, clientPacket);
        assembled = tag.getBoolean("Assembled");
        problem = tag.getString("Problem");
        problemArg = tag.getString("ProblemArg");
        channelCount = tag.getInt("Channels");
        rodCount = tag.getInt("Rods");
        // Saves without coverage counts read as 1 of 1, full coverage.
        rodColumns = tag.contains("RodColumns") ? tag.getInt("RodColumns") : 1;
        columnCount = tag.contains("Columns") ? tag.getInt("Columns") : 1;
        graphite = tag.getInt("Graphite");
        valves = tag.getInt("Valves");
        vesselCoolant = tag.getInt("Vessel");
        // Capacity never loads below 1000.
        vesselCapacity = Math.max(1000, tag.getInt("VesselCap"));
        flux = tag.contains("Flux") ? tag.getFloat("Flux") : 1e-10f;
        logRate = tag.getDouble("MeterRate");
        prevFlux = flux; // don't measure the gap between saves as a rate
        // Saves without simple model data restart it at the saved flux.
        ListTag simple = tag.getList(
                "SimpleCore", Tag.TAG_DOUBLE);
        double[] sd = new double[simple.size()];
        for (int i = 0; i < sd.length; i++) sd[i] = simple.getDouble(i);
        // If the saved simple data does not load and the core was running, SimpleCore restarts at
        // the saved flux.
        if (!simpleCore.load(sd) && flux > 0.01f) {
            simpleCore.startAt(flux);
        }
        // The plant is rebuilt only if one was saved; plant() constructs it and load then sets its
        // state from the saved numbers.
        plant = null;
        physics = null;
        if (tag.contains("Plant", Tag.TAG_LIST)) {
            ListTag pl = tag.getList(
                    "Plant", Tag.TAG_DOUBLE);
            double[] d = new double[pl.size()];
            for (int i = 0; i < d.length; i++) d[i] = pl.getDouble(i);
            plant().load(d);
        }
        physHistory.operatingSeconds = tag.getDouble("PhysOperating");
        physHistory.sinceShutdown = tag.getDouble("PhysSince");
        physHistory.p0 = tag.getDouble("PhysP0");
        physHistory.running = tag.getBoolean("PhysRunning");
        kEff = tag.getFloat("K");
        iodine = tag.getFloat("Iodine");
        xenon = tag.getFloat("Xenon");
        enrichment = tag.getFloat("Enrichment");
        mox = tag.getFloat("Mox");
        rbmk = tag.getBoolean("Rbmk");
        excursion = tag.getBoolean("Excursion");
        poison = tag.getFloat("Poison");
        temperature = tag.contains("Temp") ? tag.getFloat("Temp") : AMBIENT;
        decayHeat = tag.getFloat("Decay");
        pressure = tag.contains("Pressure") ? tag.getFloat("Pressure") : 1f;
        flowRate = tag.getFloat("Flow");
        insertion = tag.contains("Insertion") ? tag.getInt("Insertion") : 100;
        scram = tag.getBoolean("Scram");
        valveOpen = tag.getBoolean("ValveOpen");
        // A missing pump flag reads as on.
        pumpOn = !tag.contains("Pump") || tag.getBoolean("Pump");
        manualValve = tag.getBoolean("ManualValve");
        valveBurst = tag.getInt("ValveBurst");
        hydrogen = tag.getFloat("Hydrogen");
        fuelDamage = tag.getFloat("FuelDamage");
        containmentSealed = tag.getBoolean("Sealed");
        containmentPressure = tag.contains("ContainmentPressure")
                ? tag.getFloat("ContainmentPressure") : -1f;
        containmentVolume = tag.getInt("ContainmentVolume");
        radiation = tag.getFloat("Radiation");
        wentCritical = tag.getBoolean("HadSteam");
        fuelBurn = tag.getFloat("FuelBurn");
        argusMode = tag.getInt("ArgusMode");
        argusQuiet = tag.getBoolean("ArgusQuiet");
        safety.setSensitivity(tag.contains("ArgusSens")
                ? tag.getDouble("ArgusSens") : 1.0);
        safety.brain().load(tag);
        meltdownTicks = tag.getInt("MeltdownTicks");
        boxMin = BlockPos.of(tag.getLong("BoxMin"));
        boxMax = BlockPos.of(tag.getLong("BoxMax"));
        coldBuffer.readFromNBT(regs, tag.getCompound("Cold"));
        outBuffer.readFromNBT(regs, tag.getCompound("Out"));
        // Only steam belongs in the out buffer.
        if (!outBuffer.isEmpty() && outBuffer.getFluid().getFluid() != ModFluids.STEAM.get()) {
            // Any other fluid is discarded.
            outBuffer.setFluid(FluidStack.EMPTY);
        }
        fuel.readFromNBT(regs, tag.getCompound("Fuel"));
        waste.readFromNBT(regs, tag.getCompound("Waste"));
        steam.readFromNBT(regs, tag.getCompound("Steam"));
        blastStage = tag.getInt("Blasts");
        // Clients pass the new values to their block effects.
        if (level != null && level.isClientSide) {
            ReactorEffects.update(worldPosition, assembled, temperature, flux, scram, rbmk);
        }
    }

    // -- IHaveGoggleInformation ----------------------------------------------

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ").append(Component.translatable("block.goingnuclear.reactor_controller")));

        // Unassembled: only the scan problem and its argument are shown.
        if (!assembled) {
            tooltip.add(indent(Component.translatable("reactor.goingnuclear.not_assembled")
                    .withStyle(ChatFormatting.RED)));
            if (!problem.isEmpty()) {
                tooltip.add(indent(Component.translatable(problem, problemArg)
                        .withStyle(ChatFormatting.GRAY)));
            }
            return true;
        }
        ReactorState st = getState();
        tooltip.add(line("reactor.goingnuclear.state",
                Component.translatable(st.langKey()).getString(),
                st.severity() == 2 ? ChatFormatting.RED
                        : st.severity() == 1 ? ChatFormatting.GOLD : ChatFormatting.AQUA));
        if (scram) tooltip.add(indent(Component.translatable("reactor.goingnuclear.scrammed")
                .withStyle(ChatFormatting.RED)));
        // k is gold above 1.002, green from 0.998 to 1.002, gray below.
        tooltip.add(line("reactor.goingnuclear.k_eff", String.format("%.4f", kEff),
                kEff > 1.002f ? ChatFormatting.GOLD : kEff > 0.998f ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        // Relative flux shown as neutron flux, 2.9e13 n/cm^2s at full power.
        tooltip.add(line("reactor.goingnuclear.flux",
                String.format("%.2e n/cm\u00b2s", flux * 2.9e13), ChatFormatting.YELLOW));
        tooltip.add(line("reactor.goingnuclear.temperature",
                String.format("%.0f C", temperature),
                temperature > 1100f ? ChatFormatting.RED : temperature > 600f ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        tooltip.add(line("reactor.goingnuclear.pressure",
                String.format("%.0f bar", pressure),
                pressure > 180f ? ChatFormatting.RED : pressure > 165f ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        tooltip.add(line("reactor.goingnuclear.power",
                String.format("%.1f", power()), ChatFormatting.YELLOW));
        tooltip.add(line("reactor.goingnuclear.decay",
                String.format("%.1f", decayHeat), ChatFormatting.GOLD));
        tooltip.add(line("reactor.goingnuclear.xenon",
                String.format("%.0f %%", xenon / XENON_EQUILIBRIUM * 100), xenon / XENON_EQUILIBRIUM > 1.5f ? ChatFormatting.RED : ChatFormatting.GRAY));
        tooltip.add(line("reactor.goingnuclear.radiation",
                String.format("%.0f %%", radiation), radiation > 60f ? ChatFormatting.RED : radiation > 30f ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        tooltip.add(line("reactor.goingnuclear.rods", insertion + " %", ChatFormatting.AQUA));
        // Worry bands: calm under 40 %, watching under 70 %, worried above that.
        if (argusOn()) {
            double w = safety.worry();
            tooltip.add(line("reactor.goingnuclear.ai",
                    Component.translatable(w < 0.4 ? "reactor.goingnuclear.ai.calm"
                            : w < 0.7 ? "reactor.goingnuclear.ai.watching"
                            : "reactor.goingnuclear.ai.worried").getString()
                            + String.format(" (%.0f %%)", w * 100),
                    w < 0.4 ? ChatFormatting.GREEN : w < 0.7 ? ChatFormatting.GOLD : ChatFormatting.RED));
            // The outlook holds three fractions, shown as percents.
            float[] o = safety.outlook();
            tooltip.add(indent(Component.translatable("reactor.goingnuclear.ai.outlook",
                    Math.round(o[0] * 100), Math.round(o[1] * 100), Math.round(o[2] * 100))
                    .withStyle(ChatFormatting.GRAY)));
        } else {
            tooltip.add(line("reactor.goingnuclear.ai",
                    Component.translatable("reactor.goingnuclear.ai.off").getString(),
                    ChatFormatting.GRAY));
        }
        // flowRate / 4 gives the pump percent.
        tooltip.add(line("reactor.goingnuclear.pump",
                Component.translatable(pumpOn ? "reactor.goingnuclear.running"
                        : "reactor.goingnuclear.stopped").getString()
                        + String.format(" (%.0f %%)", flowRate / 4f),
                pumpOn ? ChatFormatting.GREEN : ChatFormatting.RED));
        if (valves > 0) {
            tooltip.add(line("reactor.goingnuclear.relief",
                    Component.translatable(valveOpen ? "reactor.goingnuclear.open"
                            : "reactor.goingnuclear.closed").getString(),
                    valveOpen ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        }
        if (rbmk) tooltip.add(line("reactor.goingnuclear.design", "RBMK", ChatFormatting.AQUA));
        tooltip.add(line("reactor.goingnuclear.fuel",
                fuel.getFluidAmount() + " mB (" + String.format("%.2f", enrichment) + " %)",
                ChatFormatting.GREEN));
        if (mox >= 0.005f) tooltip.add(line("reactor.goingnuclear.mox",
                String.format("%.0f %%", mox * 100), ChatFormatting.GOLD));
        tooltip.add(line("reactor.goingnuclear.coolant",
                vesselCoolant + " / " + vesselCapacity + " mB", ChatFormatting.BLUE));
        tooltip.add(line("reactor.goingnuclear.containment",
                containmentSealed ? String.format("%.1f bar", containmentPressure)
                        : Component.translatable("reactor.goingnuclear.no_containment").getString(),
                containmentSealed ? ChatFormatting.GREEN : ChatFormatting.DARK_RED));
        if (hydrogen > 5f) tooltip.add(line("reactor.goingnuclear.hydrogen",
                String.format("%.0f", hydrogen), ChatFormatting.RED));
        if (valves == 0) {
            tooltip.add(indent(Component.translatable("reactor.goingnuclear.no_valve_warning")
                    .withStyle(ChatFormatting.DARK_RED)));
        }
        return true;
    }

    /**
     * Adds a fixed five-space indent to a line.
     */
    private static Component indent(Component c) {
        return Component.literal("     ").append(c);
    }

    /**
     * Gray label, colon, then the value in the given color.
     */
    private static Component line(String key, String val, ChatFormatting color) {
        return indent(Component.translatable(key).withStyle(ChatFormatting.GRAY)
                .append(Component.literal(": "))
                .append(Component.literal(val).withStyle(color)));
    }
}
