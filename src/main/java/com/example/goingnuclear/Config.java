package com.example.goingnuclear;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds the mod's settings, all defined through one ModConfigSpec builder. Each value is read as
 * "section.key", where the section comes from the push calls in the static block and the key from
 * define. Renaming a key or section changes where the file is read from, so existing files fall
 * back to the default for it.
 */
public class Config {
    /**
     * Declared before the static block so it is already built when the block runs; static
     * initialisers run in textual order, and moving it below the block would leave it null there.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Reactor switch for meltdowns. */
    public static final ModConfigSpec.BooleanValue MELTDOWN_ENABLED;
    /**
     * defineEnum keeps the constant's name in the file. Renaming DisasterMode, PhysicsMode or
     * ReactivityReadout constants makes existing files fall back to the default.
     */
    public static final ModConfigSpec.EnumValue<DisasterMode> DISASTER_MODE;
    /**
     * Separate switch from DISASTER_MODE; the mode text says REALISTIC has no cascade.
     */
    public static final ModConfigSpec.BooleanValue RESONANCE_CASCADE;
    public static final ModConfigSpec.IntValue REPOSITORY_MAX_Y;
    /**
     * Read with USE_PROTECTION and AUTO_SCRAM; the autoScram text says these two choose what the
     * safety AI listens to.
     */
    public static final ModConfigSpec.BooleanValue PERIOD_TRIP;
    /**
     * Master switch of the reactor safety AI. When off, nothing inserts rods by itself -
     * scram then only comes from the button, a redstone link, a panel or a redstone signal.
     */
    public static final ModConfigSpec.BooleanValue AUTO_SCRAM;
    /**
     * Ticks per 1000 mB at full power per fuel channel; range 200 to 1,000,000.
     */
    public static final ModConfigSpec.IntValue FUEL_LIFETIME_TICKS;
    /** Which reactor physics is used. */
    public static final ModConfigSpec.EnumValue<PhysicsMode> PHYSICS_MODE;
    /** Use the new reactor model (sim package) instead of the old one. */
    public static final ModConfigSpec.BooleanValue USE_NEW_MODEL;
    /** Automatic reactor protection (two-of-four vote). */
    public static final ModConfigSpec.BooleanValue USE_PROTECTION;
    /** Real seconds per game second for the slow processes. */
    public static final ModConfigSpec.DoubleValue TIME_COMPRESSION;
    /** Control rod travel, fraction of the full stroke per second. */
    public static final ModConfigSpec.DoubleValue ROD_SPEED;
    /** Stress units of the whole plant at 100% (six turbines). */
    public static final ModConfigSpec.DoubleValue OUTPUT_BASE_SU;
    /** Multiplier on every turbine's stress units. */
    public static final ModConfigSpec.DoubleValue OUTPUT_SCALE;
    /** Chance of a stuck-open relief valve after it has opened; 0 = off. */
    public static final ModConfigSpec.DoubleValue STUCK_VALVE_CHANCE;
    /** Random reactor incidents: a coolant disturbance, a spurious trip or a relief valve burst now and then. */
    public static final ModConfigSpec.BooleanValue RANDOM_INCIDENTS;
    /** Hydrogen explosions and containment failures. */
    public static final ModConfigSpec.BooleanValue ACCIDENTS_ENABLED;
    /** Automatic scram above this core temperature, below melting (degC). */
    public static final ModConfigSpec.DoubleValue SCRAM_TEMPERATURE;
    /** Melting point of the fuel, degC. */
    public static final ModConfigSpec.DoubleValue MELTDOWN_TEMPERATURE;
    /** Most water (mB/s) that can flow from the cold leg into the vessel. */
    public static final ModConfigSpec.IntValue FEED_WATER_PER_SECOND;
    /** Realistic mode: the rods stop coming out while the power rises fast. */
    public static final ModConfigSpec.BooleanValue ROD_WITHDRAWAL_BLOCK;
    /** Simple mode: time constant in seconds with which the power follows the rods. */
    public static final ModConfigSpec.DoubleValue SIMPLE_RESPONSE_SECONDS;
    /** Steam one sixth of a reactor makes at full power (mB/s) - the
     *  plant's heat transfer. */
    public static final ModConfigSpec.IntValue GENERATOR_MAX_OUTPUT;
    /** A turbine lets its used steam out of the top as "exhaust steam" instead of
     *  water, for a low pressure turbine (more power) or a radiator (back to water).
     *  Off, a steam turbine simply turns steam into water, as before. */
    public static final ModConfigSpec.BooleanValue TURBINE_EXHAUST_STEAM;
    /** Power of a low pressure turbine per millibucket of the exhaust steam from a
     *  steam turbine, as a fraction of a high pressure turbine's per millibucket. */
    public static final ModConfigSpec.DoubleValue LOW_PRESSURE_POWER;
    /** The steam that a turbine uses comes out of its top as water too, for a closed
     *  circuit. Off, steam is simply used up and is gone. */
    public static final ModConfigSpec.BooleanValue CONDENSATE_RETURN;
    /** Steam a radiator condenses with no fan blowing at it (passive cooling), mB/s. */
    public static final ModConfigSpec.IntValue RADIATOR_BASE_STEAM;
    /** Extra steam a radiator condenses per RPM of Encased Fans blowing at it (fans
     *  add up), mB/s per RPM. The default lets a 256 RPM fan take the ~2400 mB/s a
     *  turbine sends. */
    public static final ModConfigSpec.DoubleValue RADIATOR_STEAM_PER_RPM;
    /** Steam left standing in tanks and pipes becomes water by itself (the old
     *  behaviour; a blaze burner under a tank stops it). Off, steam only condenses
     *  in a radiator or a low pressure turbine. */
    public static final ModConfigSpec.BooleanValue PASSIVE_CONDENSATION;
    /** Steam (or exhaust steam) a steam vent lets out into the air, mB/s;
     *  the water is lost. */
    public static final ModConfigSpec.IntValue VENT_STEAM;
    /** Millibuckets of steam produced per millibucket of water (limited by the
     *  capacity of the tank). */
    public static final ModConfigSpec.DoubleValue STEAM_PER_WATER;
    /** Rotor time constant of the turbine in seconds: the rotor reaches 63 percent
     *  of its speed after this long. */
    public static final ModConfigSpec.DoubleValue TURBINE_INERTIA;
    /** Generators that share the base plant output. */
    public static final ModConfigSpec.IntValue TURBINES_PER_PLANT;
    /** Create: New Age heat per second one Reactor Heat Port gives at full power.
     *  Each port carries a sixth of the plant. */
    public static final ModConfigSpec.DoubleValue HEAT_PORT_HEAT;
    /** Forge Energy per millibucket of steam for the generator mode of a Steam
     *  Turbine once it has been wrenched. It is the standard Forge currency that the
     *  electricity mods speak: Create: New Age, Create: Power Grid (via its Fe
     *  inverter), Create: Crafts & Additions, Mekanism and the like. */
    public static final ModConfigSpec.IntValue FE_PER_STEAM;
    /** Stress units for one millibucket of steam per second.
     *  Zero derives it from baseSU, the number of turbines and the vent rating. */
    public static final ModConfigSpec.DoubleValue SU_PER_STEAM;
    /** Steam one turbine draws at full load (mB/s). At this flow one turbine
     *  gives baseSU / turbines. */
    public static final ModConfigSpec.IntValue TURBINE_MAX_STEAM;
    /** Extra primary pressure added when a steam side is completely full, in bar.
     *  This is what trips the protection system when the steam cannot leave. */
    public static final ModConfigSpec.DoubleValue STEAM_BACK_PRESSURE_BAR;
    /** Particle and hiss effects of the steam blocks (boiler, vent, turbine). */
    public static final ModConfigSpec.BooleanValue STEAM_EFFECTS;

    /** Whether reactors irradiate players standing next to them. */
    public static final ModConfigSpec.BooleanValue RADIATION_EFFECTS;
    /** Whether carried nuclear material alone irradiates the player. */
    public static final ModConfigSpec.BooleanValue ITEM_RADIATION;
    /** Multiplier on accumulated exposure (game seconds times this). */
    public static final ModConfigSpec.DoubleValue DOSE_TIME_SCALE;
    /** How many millisievert of accumulated dose the body repairs per game second. */
    public static final ModConfigSpec.DoubleValue DOSE_RECOVERY_MSV_PER_SECOND;
    /** The body clears accumulated dose by itself with this half-life (0 = off). */
    public static final ModConfigSpec.DoubleValue DOSE_HALF_LIFE_SECONDS;
    /** One block of material counts as this many centimetres of shielding. */
    public static final ModConfigSpec.DoubleValue BLOCK_THICKNESS_CM;

    /** worldgen */
    public static final ModConfigSpec.DoubleValue CAVERN_CHANCE_PER_CHUNK;
    public static final ModConfigSpec.BooleanValue ORE_ENABLED;
    public static final ModConfigSpec.DoubleValue ORE_CHANCE_PER_CHUNK;
    public static final ModConfigSpec.IntValue ORE_MIN_VEIN_SIZE;
    public static final ModConfigSpec.IntValue ORE_MAX_VEIN_SIZE;
    public static final ModConfigSpec.IntValue ORE_MIN_Y;
    public static final ModConfigSpec.IntValue ORE_MAX_Y;

    public static final ModConfigSpec.EnumValue<ReactivityReadout> REACTIVITY_READOUT;

    /**
     * Look on CurseForge for newer releases of the mod when joining a world
     * and show a short notice with a download link; nothing is downloaded by
     * itself.
     */
    public static final ModConfigSpec.BooleanValue CHECK_UPDATES;
    /**
     * A version that the player chose to skip in the update notice: it is
     * not announced again for that version.
     */
    public static final ModConfigSpec.ConfigValue<String> SKIPPED_UPDATE;

    /**
     * Built last, from everything defined before it. A value defined after build() would not be
     * part of this spec.
     */
    static final ModConfigSpec SPEC;

    static {
        BUILDER.push("reactor");
        MELTDOWN_ENABLED = BUILDER
                .comment("If false, an overheated reactor just shuts down instead of exploding.")
                .define("meltdownEnabled", true);
        // The default ARCADE is the mode with fallout and the possible resonance cascade;
        // REALISTIC has neither.
        DISASTER_MODE = BUILDER.comment(
                        "How an unprotected reactor ends when it melts down.",
                        "ARCADE: the big kaboom. A two-stage blast leaves the building in ruins, throws the core out over the land, spreads fallout",
                        "        and can tear a resonance cascade.",
                        "REALISTIC: a core meltdown. A steam explosion wrecks about ten blocks around the core, the molten core (corium) melts",
                        "        its way down and the ground around is contaminated; no fallout cloud and no cascade.")
                .defineEnum("disasterMode", DisasterMode.ARCADE);
        // The text ties the cascade to a melt during a prompt critical excursion above 4x full
        // power; false keeps only the explosion.
        RESONANCE_CASCADE = BUILDER.comment(
                        "If true, a reactor that melts down during a prompt critical power excursion above 4x full power tears a",
                        "resonance cascade: rifts open around the ruin for a few minutes (lightning, displaced blocks and creatures, gravity",
                        "anomalies) and leave scars of the other side behind. False: such a reactor only explodes.")
                .define("resonanceCascade", true);
        // Height bound in blocks. The range runs from -64 to 320, and the default of -32 keeps
        // vaults in the lower half of the deep layer.
        REPOSITORY_MAX_Y = BUILDER.comment(
                        "A deep geological repository vault only seals when it lies at or below this height (the deep rock).")
                .defineInRange("repositoryMaxY", -32, -64, 320);

        // A 10 s period means power grows as e^(t/10). It reaches tenfold at t = 10 x ln 10, about
        // 23 s, which is the figure in the text.
        PERIOD_TRIP = BUILDER.comment("If true the protection system scrams the reactor when the reactor period gets shorter than 10 seconds",
                        "(the power rises tenfold in about 23 seconds). Pull the rods slowly: work out the critical position at the Physics Desk first.")
                .define("periodTrip", true);

        // False turns off every automatic action, so only the manual routes listed in the text
        // scram the reactor.
        AUTO_SCRAM = BUILDER.comment(
                "Argus, the safety AI: a small AI that watches the reactor and steps in. It reads the trends, not only the limits:",
                "it starts the pump, opens the relief valve or drives rods in a little first, and scrams only when that is not enough",
                "or a limit is about to be crossed. It hesitates for a moment before acting, like a person would.",
                "protectionSystem and periodTrip choose what it listens to. False: no automatic action of any kind; only the SCRAM button,",
                "a panel, a Redstone Link and redstone at the controller scram the reactor (with meltdownEnabled off it then only stops heating up).")
                .define("autoScram", true);

        // At 20 ticks per second, the default 12000 ticks is 600 s per 1000 mB. That is about 1.67
        // mB/s per channel at full power.
        FUEL_LIFETIME_TICKS = BUILDER
                .comment("How many ticks one bucket (1000 mB) of liquid uranium feeds one fuel channel at full power.")
                .defineInRange("fuelLifetimeTicks", 12_000, 200, 1_000_000);
        PHYSICS_MODE = BUILDER.comment(
                        "How the reactor's power is made.",
                        "SIMPLE: the power follows the control rods (rods out = more power). The neutrons still obey point kinetics with",
                        "        six delayed groups: a start from the source level takes about two minutes, the period stays above 10 s",
                        "        at power, a scram drops the power at once and then on the 80 s period, and a light xenon swings the power.",
                        "REALISTIC: reactor physics with k-effective: work out the critical rod position at the Physics Desk and pull the",
                        "        rods slowly; a rod withdrawal block holds them when the power rises too fast.")
                .defineEnum("physicsMode", PhysicsMode.SIMPLE);
        USE_NEW_MODEL = BUILDER.comment(
                        "Use the new reactor model (sim package: dollars of reactivity, decay heat, xenon, boil-off). False runs the old model.")
                .define("useNewModel", true);
        // The Java name differs from the file key "protectionSystem". The autoScram text refers to
        // the key, so keep both names in mind when renaming.
        USE_PROTECTION = BUILDER.comment(
                        "The reactor protection system (two out of four voting) scrams the reactor automatically. False: only the manual scram works.")
                .define("protectionSystem", true);
        // Game seconds for one real hour = 3600 / this value. At the default 60 that is 60 game
        // seconds; at 120 it is 30, as the text says.
        TIME_COMPRESSION = BUILDER.comment(
                        "Real-world seconds per game second for the slow processes (xenon, decay heat, boil-off). 120 means one real hour is 30 game seconds.")
                .defineInRange("timeCompression", 60.0, 10.0, 1000.0);
        // The full stroke takes 1 / rodSpeed seconds. The default of 0.015 is about 67 s; the
        // lower bound of 0.001 is about 1000 s.
        ROD_SPEED = BUILDER
                .comment("How fast the control rods move, fraction of the full stroke per second. A scram is much faster.")
                .defineInRange("rodSpeed", 0.015, 0.001, 1.0);

        OUTPUT_BASE_SU = BUILDER.comment(
                        "Stress units of a whole plant at 100 percent power: six steam turbines side by side.")
                .defineInRange("baseSU", 2_200_000.0, 1_000.0, 100_000_000.0);
        OUTPUT_SCALE = BUILDER.comment("Multiplier of the stress units of every steam turbine.")
                .defineInRange("suScale", 1.0, 0.05, 2.0);
        // Probability in 0..1, checked after the valve has opened. The default of 0 keeps it off.
        STUCK_VALVE_CHANCE = BUILDER.comment(
                        "Chance that the pressuriser relief valve sticks open after it has opened (Three Mile Island). 0 disables it.")
                .defineInRange("stuckValveChance", 0.0, 0.0, 1.0);
        RANDOM_INCIDENTS = BUILDER.comment(
                        "If true, a running reactor now and then has a small incident: a coolant disturbance that heats it up, a spurious trip or a burst of the relief valve.")
                .define("randomIncidents", true);
        ACCIDENTS_ENABLED = BUILDER
                .comment("If false, hydrogen explosions and containment failures are switched off.")
                .define("accidentsEnabled", true);
        // The two temperature ranges overlap (scram up to 1700, meltdown down to 1100). The spec
        // itself does not keep scram below meltdown; only the values chosen do.
        SCRAM_TEMPERATURE = BUILDER.comment(
                        "Core temperature in degrees C at which autoScram inserts all rods. Normal running is about 300 to 650.")
                .defineInRange("scramTemperature", 1_000.0, 300.0, 1_700.0);
        // The default leaves 800 degC between the default scram point of 1000 and melting.
        MELTDOWN_TEMPERATURE = BUILDER.comment(
                        "Core temperature in degrees C at which the fuel melts down. Keep it above scramTemperature.")
                .defineInRange("meltdownTemperature", 1_800.0, 1_100.0, 5_000.0);
        // The default of 48000 mB/s is about 1.67 times the 28800 mB/s that full power boils, so
        // feed can keep up with boil-off at the default.
        FEED_WATER_PER_SECOND = BUILDER.comment(
                        "Most water in mB/s that flows from the Cold Leg into the vessel. Full power boils about 28800 mB/s.")
                .defineInRange("feedWaterPerSecond", 48_000, 1_000, 1_000_000);
        ROD_WITHDRAWAL_BLOCK = BUILDER.comment(
                        "Realistic mode: the rods stop coming out while the power rises fast, and go on once it settles. They never move in by themselves.",
                        "False: the rods follow the slider and a fast pull ends in the short period trip.")
                .define("rodWithdrawalBlock", true);
        // Two thirds here is the usual time-constant figure (1 - 1/e, about 63 percent). The
        // default of 8 s gives about 63 percent of the remaining gap after 8 s and about 95
        // percent after 24 s.
        SIMPLE_RESPONSE_SECONDS = BUILDER.comment(
                        "Simple mode: seconds in which the power, once near where the rods put it, covers two thirds of the rest.")
                .defineInRange("simpleResponseSeconds", 8.0, 0.5, 120.0);
        BUILDER.pop();

        BUILDER.push("steam");
        // With the defaults the plant heat sink is 6 x 2400 = 14400 mB/s.
        GENERATOR_MAX_OUTPUT = BUILDER.comment(
                        "Steam of one sixth of a reactor at full power, millibuckets per second (the plant heat sink is turbinesPerPlant x this).")
                .defineInRange("generatorMaxOutput", 2_400, 100, 100_000);
        TURBINE_EXHAUST_STEAM = BUILDER.comment(
                        "True: a Steam Turbine lets its used steam out of the top as Exhaust Steam. A Low Pressure Turbine gets more power out of it,",
                        "and a Radiator or a Low Pressure Turbine turns it back into water. A Steam Vent lets it out.",
                        "False: the old behaviour, the Steam Turbine lets out water straight away.")
                .define("turbineExhaustSteam", true);
        LOW_PRESSURE_POWER = BUILDER.comment(
                        "Power of a Low Pressure Turbine per millibucket of exhaust steam, as a fraction of a Steam Turbine's power per millibucket of steam.")
                .defineInRange("lowPressurePower", 0.5, 0.0, 10.0);
        CONDENSATE_RETURN = BUILDER.comment(
                        "If true the steam that a turbine uses comes out of its top as water (closed circuit), so the water can go back to the tank.",
                        "If false the steam is simply used up.")
                .define("condensateReturn", true);
        RADIATOR_BASE_STEAM = BUILDER.comment(
                        "Steam a Radiator condenses with no fan blowing at it, millibuckets per second.")
                .defineInRange("radiatorBaseSteam", 20, 0, 1_000_000);
        // With the defaults, one 256 RPM fan gives 20 + 256 x 10 = 2580 mB/s, just above one
        // turbine's 2400 mB/s.
        RADIATOR_STEAM_PER_RPM = BUILDER.comment(
                        "Extra steam a Radiator condenses for every RPM of Encased Fans blowing at it (fans add up), mB/s per RPM.",
                        "At the default a 256 RPM fan takes the 2400 mB/s of one turbine.")
                .defineInRange("radiatorSteamPerRpm", 10.0, 0.0, 10_000.0);
        PASSIVE_CONDENSATION = BUILDER.comment(
                        "Steam left in tanks and pipes slowly turns into water by itself (the old behaviour; a Blaze Burner under a tank stops it).",
                        "False: steam only condenses in a Radiator or a Low Pressure Turbine.")
                .define("passiveCondensation", false);
        VENT_STEAM = BUILDER.comment(
                        "Steam (or Exhaust Steam) that one Steam Vent lets out into the air, millibuckets per second. The water is lost.")
                .defineInRange("ventSteam", 2_400, 10, 1_000_000);
        STEAM_PER_WATER = BUILDER.comment(
                        "Millibuckets of steam that one millibucket of water becomes (limited by the capacity of the tank).")
                .defineInRange("steamPerWater", 1.0, 0.1, 10.0);
        // 63 percent is 1 - 1/e, so this is a first-order lag. After 3 time constants the rotor is
        // at about 95 percent. Zero is allowed by the range.
        TURBINE_INERTIA = BUILDER.comment(
                        "Time constant of the turbine rotor, seconds. The rotor reaches 63 percent of its speed after this long.")
                .defineInRange("turbineInertia", 6.0, 0.0, 120.0);
        // baseSU is divided among this many turbines, and the range keeps it at 1 or more, so the
        // share is never a division by zero.
        TURBINES_PER_PLANT = BUILDER.comment(
                        "Turbines that share the base output of the plant (baseSU). With the default rating one turbine and one boiler per sixth of the plant.")
                .defineInRange("turbinesPerPlant", 6, 1, 64);
        // Heat per port at full power, with each port carrying one sixth of the plant. Six ports
        // at the default give 2400 per second.
        HEAT_PORT_HEAT = BUILDER.comment(
                        "Create: New Age heat that one Reactor Heat Port gives per second at full power (it carries a sixth of the plant).")
                .defineInRange("heatPortHeat", 400.0, 1.0, 1_000_000.0);
        // Whole FE per mB of steam. With the defaults, one turbine at 2400 mB/s gives 120,000 FE
        // per second.
        FE_PER_STEAM = BUILDER.comment(
                        "Generator mode of the Steam Turbine (wrench it): Forge Energy for every millibucket of steam. Electricity mods",
                        "take it: Create: New Age (an electrical connector in pull mode next to the turbine), Create: Power Grid (through",
                        "its FE inverter), Create: Crafts & Additions, Mekanism and the like.")
                .defineInRange("fePerSteam", 50, 1, 100_000);
        // Zero is the lower bound and means "derive". With the defaults one turbine gives
        // 2,200,000 / 6, about 366,667 SU. Spread over 2400 mB/s that is about 152.8 SU per mB/s.
        SU_PER_STEAM = BUILDER.comment("Stress units for one millibucket of steam per second. 0 derives it from baseSU, the number of turbines and the vent rating.")
                .defineInRange("suPerSteam", 0.0, 0.0, 100_000.0);
        // The default equals the generatorMaxOutput and ventSteam defaults of 2400 mB/s. Changing
        // one alone moves a turbine off full load at one sixth of the plant.
        TURBINE_MAX_STEAM = BUILDER.comment("Steam that one turbine uses at full load, millibuckets per second. One turbine gives baseSU / turbinesPerPlant at this flow.")
                .defineInRange("turbineMaxSteam", 2_400, 100, 100_000);
        STEAM_BACK_PRESSURE_BAR = BUILDER.comment(
                        "Bar that a completely full steam side adds to the primary pressure. This is what trips the protection system when the steam cannot leave.")
                .defineInRange("steamBackPressureBar", 40.0, 0.0, 200.0);
        STEAM_EFFECTS = BUILDER.comment("Particles and sounds of boilers, vents and turbines.")
                .define("steamEffects", true);
        BUILDER.pop();

        BUILDER.push("radiation");
        RADIATION_EFFECTS = BUILDER.comment("If false, reactors never poison players standing next to them.")
                .define("radiationEffects", true);
        ITEM_RADIATION = BUILDER
                .comment("If false, carrying raw or processed uranium never irradiates the player.")
                .define("itemRadiation", true);
        // At the default, one game second counts as 20000 s of exposure, about 5.6 hours. Zero is
        // allowed by the range.
        DOSE_TIME_SCALE = BUILDER.comment(
                        "Time scale of exposure: one game second counts as this many real seconds of exposure.",
                        "Real dose rates from uranium are tiny; without this scale nobody would ever get a dose in a play session.")
                .defineInRange("doseTimeScale", 20_000.0, 0.0, 1_000_000_000.0);
        // This linear repair sits beside the half-life clearing above. At the default, 0.05 mSv
        // per second is 3 mSv per minute.
        DOSE_RECOVERY_MSV_PER_SECOND = BUILDER
                .comment("How many millisievert of accumulated dose the body repairs every second.")
                .defineInRange("doseRecoveryMsvPerSecond", 0.05, 0.0, 1_000.0);
        // Per game second the dose is multiplied by 0.5^(1/600), about 0.99885, at the default.
        // Zero is the documented off value, not a zero half-life.
        DOSE_HALF_LIFE_SECONDS = BUILDER.comment(
                        "The body clears the accumulated dose by itself: it halves in this many seconds (600 = 10 minutes). 0 turns it off.")
                .defineInRange("doseHalfLifeSeconds", 600.0, 0.0, 10_000_000.0);
        // The default of 10 cm per block means a three-block wall counts as 30 cm of material.
        BLOCK_THICKNESS_CM = BUILDER
                .comment("How many centimetres of material one block counts as when radiation passes through it (shielding).")
                .defineInRange("blockThicknessCm", 10.0, 0.1, 1_000.0);
        BUILDER.pop();

        BUILDER.push("worldgen");
        CAVERN_CHANCE_PER_CHUNK = BUILDER.comment(
                        "Chance per chunk of a radioactive cavern (a big cave with uranium ore in the walls) deep underground.")
                .defineInRange("cavernChancePerChunk", 0.03, 0.0, 1.0);
        ORE_ENABLED = BUILDER.comment("Generate uranium ore.").define("oreEnabled", true);
        // At most one vein per chunk, so the default of 0.12 means about 12 veins per 100 chunks.
        ORE_CHANCE_PER_CHUNK = BUILDER.comment(
                        "Chance that a chunk contains a uranium vein at all. Never more than one vein per chunk.")
                .defineInRange("veinChancePerChunk", 0.12, 0.0, 1.0);
        // The size ranges overlap, so nothing here keeps min at or below max; the defaults give 1
        // to 3 blocks.
        ORE_MIN_VEIN_SIZE = BUILDER.comment("Smallest vein size in blocks.").defineInRange("minVeinSize", 1, 1, 64);
        ORE_MAX_VEIN_SIZE = BUILDER.comment("Largest vein size in blocks.").defineInRange("maxVeinSize", 3, 1, 64);
        // The same holds for the heights. The defaults confine veins to -64 to -40.
        ORE_MIN_Y = BUILDER.comment("Lowest Y level of a vein.").defineInRange("minY", -64, -64, 320);
        ORE_MAX_Y = BUILDER.comment("Highest Y level of a vein.").defineInRange("maxY", -40, -64, 320);
        BUILDER.pop();

        // Sections are pushed and popped in pairs. This one takes its comment before the push, so
        // the text belongs to the section itself.
        BUILDER.comment("How the Control Desk shows the reactor (each player's own file in multiplayer).")
                .push("display");
        REACTIVITY_READOUT = BUILDER.comment(
                        "The reactivity bar on the desk's main page. SUR: startup rate in decades per minute. K_EFF: the multiplication factor k.")
                .defineEnum("reactivityReadout", ReactivityReadout.SUR);
        CHECK_UPDATES = BUILDER.comment(
                        "Look on CurseForge for a newer version when you join a world and show a small notice with a download link. Nothing is downloaded by itself.")
                .define("checkUpdates", true);
        // Stored as text and compared as a version label; the default is an empty string.
        SKIPPED_UPDATE = BUILDER.comment(
                        "A version you chose to skip in the update notice; it is not shown again for that version.")
                .define("skippedUpdate", "");
        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    /** How an unprotected reactor ends when it melts down. */
    public enum DisasterMode {
        /** The big kaboom: a two-stage blast ruins the building, throws the
         *  hot core out over the land, spreads fallout and can tear a resonance cascade. */
        ARCADE,
        /** A core meltdown: a steam explosion wrecks about ten blocks around the
         *  core, the molten core melts its way down and the ground around is
         *  contaminated; no fallout cloud and no resonance cascade. */
        REALISTIC
    }

    /** Which reactor physics is used. */
    public enum PhysicsMode {
        /** Power follows the control rods; the point-kinetics delayed
         *  neutrons set the start-up time and the short period near critical. */
        SIMPLE,
        /** Reactor physics with k-effective: work out the critical rod position at the
         *  Physics Desk and pull the rods slowly; a rod withdrawal block holds them. */
        REALISTIC
    }

    /** Which reactivity readout the control desk's main page shows. */
    public enum ReactivityReadout {
        /** Startup rate in decades per minute. */
        SUR,
        /** The multiplication factor k-effective. */
        K_EFF
    }
}
