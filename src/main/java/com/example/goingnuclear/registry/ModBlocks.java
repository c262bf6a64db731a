/*
 * Declares the mod's blocks in one deferred register: plain ores and building blocks, reactor
 * structure parts, machines, fuel-cycle storage and hazard blocks. Most metal parts start from the
 * shared metal() properties and chain extra flags. Ticking machines also receive a block entity
 * holder from ModBlockEntities, a server tick method reference and a collision shape. Each block
 * is built lazily when BLOCKS fires during registration, but the static shape fields and the alias
 * are set up as soon as the class loads. ModBlockEntities reads these holders in turn, so block
 * registration must finish before block entity types are built.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.desk.ControlDeskBlock;
import com.example.goingnuclear.fuelcycle.DryCaskBlock;
import com.example.goingnuclear.fuelcycle.DryCaskBlockEntity;
import com.example.goingnuclear.fuelcycle.GasCentrifugeBlock;
import com.example.goingnuclear.fuelcycle.RepositoryVaultBlock;
import com.example.goingnuclear.fuelcycle.ReprocessingPlantBlock;
import com.example.goingnuclear.fuelcycle.SpentFuelPoolBlock;
import com.example.goingnuclear.fuelcycle.SpentFuelPoolBlockEntity;
import com.example.goingnuclear.fuelcycle.WasteCanisterBlock;
import com.example.goingnuclear.hazard.ContaminationBlock;
import com.example.goingnuclear.hazard.CoriumBlock;
import com.example.goingnuclear.hazard.ReactorDebrisBlock;
import com.example.goingnuclear.machine.LowPressureTurbineBlock;
import com.example.goingnuclear.machine.MachineBlock;
import com.example.goingnuclear.machine.RadiatorBlockEntity;
import com.example.goingnuclear.machine.ShapeUtil;
import com.example.goingnuclear.machine.SteamTurbineBlock;
import com.example.goingnuclear.machine.SteamVentBlock;
import com.example.goingnuclear.machine.TurbinePartBlock;
import com.example.goingnuclear.reactor.ConnectedReactorBlock;
import com.example.goingnuclear.reactor.ControlPanelBlock;
import com.example.goingnuclear.reactor.ControlRodDriveBlock;
import com.example.goingnuclear.reactor.FuelChannelBlock;
import com.example.goingnuclear.reactor.HeatPortBlock;
import com.example.goingnuclear.reactor.RbmkBlocks;
import com.example.goingnuclear.reactor.RbmkCapBlock;
import com.example.goingnuclear.reactor.RbmkChannelBlock;
import com.example.goingnuclear.reactor.ReactorControllerBlock;
import com.example.goingnuclear.reactor.ReactorPortBlock;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    /**
     * This register must be attached to the mod event bus; until registration runs, every
     * DeferredBlock below is unbound.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("goingnuclear");

    /**
     * Returns a new Properties object on every call, so chained tweaks such as noOcclusion,
     * lightLevel or a later strength call affect only the block being built. The base values are
     * hardness 5 and blast resistance 30, with netherite sounds, and the block drops nothing
     * unless it is mined with the correct tool.
     */
    private static BlockBehaviour.Properties metal() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL).strength(5f, 30f)
                .sound(SoundType.NETHERITE_BLOCK)
                .requiresCorrectToolForDrops();
    }

    /**
     * registerSimpleBlock builds a plain Block from these properties. Every ore needs the correct
     * tool to drop, and each deepslate variant is harder (uranium 4.5 vs 3.5, lead 4.5 vs 3.0)
     * while keeping blast resistance 3.
     */
    public static final DeferredBlock<Block> URANIUM_ORE = BLOCKS.registerSimpleBlock("uranium_ore",
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.5f, 3f).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> DEEPSLATE_URANIUM_ORE = BLOCKS.registerSimpleBlock("deepslate_uranium_ore",
            BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5f, 3f).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> LEAD_ORE = BLOCKS.registerSimpleBlock("lead_ore",
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0f, 3f).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> DEEPSLATE_LEAD_ORE = BLOCKS.registerSimpleBlock("deepslate_lead_ore",
            BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5f, 3f).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops());
    /**
     * Blast resistance 12 against hardness 5, so the lead block withstands explosions better than
     * the ores but less than metal() parts.
     */
    public static final DeferredBlock<Block> LEAD_BLOCK = BLOCKS.registerSimpleBlock("lead_block",
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(5f, 12f)
                    .sound(SoundType.METAL).requiresCorrectToolForDrops());

    public static final DeferredBlock<Block> REACTOR_CASING = BLOCKS.register("reactor_casing",
            () -> new ConnectedReactorBlock(metal(), false));
    /**
     * The glass cannot host mob spawns, does not conduct redstone, and neither suffocates entities
     * nor blocks view. It passes true as the second constructor argument, where the casing and the
     * moderator pass false.
     */
    public static final DeferredBlock<Block> REACTOR_GLASS = BLOCKS.register("reactor_glass",
            () -> new ConnectedReactorBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(3f, 20f).sound(SoundType.GLASS).noOcclusion().requiresCorrectToolForDrops()
                    .isValidSpawn((s, l, p, e) -> false).isRedstoneConductor((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false).isViewBlocking((s, l, p) -> false), true));
    public static final DeferredBlock<Block> GRAPHITE_MODERATOR = BLOCKS.register("graphite_moderator",
            () -> new ConnectedReactorBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .strength(4f, 20f).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops(), false));
    /**
     * noOcclusion stops the drive from culling its neighbours' faces.
     */
    public static final DeferredBlock<Block> CONTROL_ROD = BLOCKS.register("control_rod",
            () -> new ControlRodDriveBlock(metal().noOcclusion()));
    /**
     * The light level is computed per block state by FuelChannelBlock.light, so the glow changes
     * with the channel's state. Entities inside do not suffocate and their view is not blocked.
     */
    public static final DeferredBlock<Block> FUEL_CHANNEL = BLOCKS.register("fuel_channel",
            () -> new FuelChannelBlock(metal().noOcclusion().isSuffocating((st, l, ps) -> false)
                    .isViewBlocking((st, l, ps) -> false).lightLevel(FuelChannelBlock::light)));
    /**
     * The holder is passed rather than its value because block entity types are not yet registered
     * while blocks are being built. The shape is a single full-cube box.
     */
    public static final DeferredBlock<Block> RADIATOR = BLOCKS.register("radiator",
            () -> new MachineBlock<>(metal().noOcclusion(), ModBlockEntities.RADIATOR,
                    RadiatorBlockEntity::serverTick,
                    ShapeUtil.union(new double[]{0, 0, 0, 16, 16, 16})));
    public static final DeferredBlock<Block> STEAM_VENT = BLOCKS.register("steam_vent",
            () -> new SteamVentBlock(metal().noOcclusion()));
    public static final DeferredBlock<Block> HEAT_PORT = BLOCKS.register("heat_port", () -> new HeatPortBlock(metal()));
    public static final DeferredBlock<Block> CONTROL_PANEL = BLOCKS.register("control_panel", () -> new ControlPanelBlock(metal()));

    /**
     * Both RBMK channel blocks share the same properties and differ only in their Kind, FUEL or
     * ROD.
     */
    public static final DeferredBlock<Block> RBMK_FUEL_CHANNEL = BLOCKS.register("rbmk_fuel_channel",
            () -> new RbmkChannelBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .strength(4f, 20f).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops(), RbmkChannelBlock.Kind.FUEL));
    public static final DeferredBlock<Block> RBMK_ROD_CHANNEL = BLOCKS.register("rbmk_rod_channel",
            () -> new RbmkChannelBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .strength(4f, 20f).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops(), RbmkChannelBlock.Kind.ROD));
    /**
     * The light level comes from RbmkCapBlock.light for each state.
     */
    public static final DeferredBlock<Block> RBMK_CAP = BLOCKS.register("rbmk_cap",
            () -> new RbmkCapBlock(metal().noOcclusion().lightLevel(RbmkCapBlock::light)));
    /**
     * Hardness 6 and resistance 60 make the shield the toughest block in the RBMK set.
     */
    public static final DeferredBlock<Block> RBMK_SHIELD = BLOCKS.register("rbmk_shield",
            () -> new RbmkBlocks.Shield(BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
                    .strength(6f, 60f).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final DeferredBlock<Block> RBMK_GRAPHITE = BLOCKS.register("rbmk_graphite",
            () -> new RbmkBlocks.Graphite(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .strength(4f, 20f).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final DeferredBlock<Block> RBMK_CONSOLE = BLOCKS.register("rbmk_console",
            () -> new RbmkBlocks.Console(metal()));
    public static final DeferredBlock<Block> RBMK_NOZZLE = BLOCKS.register("rbmk_nozzle",
            () -> new RbmkBlocks.Nozzle(metal()));
    static {
        // Runs at class load, before registration. Any lookup of goingnuclear:rbmk_rod_drive
        // resolves to control_rod, so blocks saved under that id load as control rod drives.
        BLOCKS.addAlias(ResourceLocation.fromNamespaceAndPath("goingnuclear", "rbmk_rod_drive"),
                ResourceLocation.fromNamespaceAndPath("goingnuclear", "control_rod"));
    }

    public static final DeferredBlock<Block> REACTOR_NOZZLE = BLOCKS.register("reactor_nozzle",
            () -> new ReactorPortBlock(metal()));
    public static final DeferredBlock<Block> REACTOR_CONTROLLER = BLOCKS.register("reactor_controller",
            () -> new ReactorControllerBlock(metal()));

    /**
     * noLootTable means breaking a turbine part drops nothing. PushReaction.BLOCK stops pistons
     * from moving it, and it neither blocks view nor suffocates.
     */
    public static final DeferredBlock<Block> TURBINE_PART = BLOCKS.register("turbine_part",
            () -> new TurbinePartBlock(metal().noOcclusion().noLootTable().pushReaction(PushReaction.BLOCK)
                    .isViewBlocking((s, l, p) -> false).isSuffocating((s, l, p) -> false)));
    /**
     * Both turbine blocks also refuse piston pushes, so pistons cannot pull apart the parts placed
     * alongside them.
     */
    public static final DeferredBlock<Block> STEAM_TURBINE = BLOCKS.register("steam_turbine",
            () -> new SteamTurbineBlock(metal().noOcclusion().pushReaction(PushReaction.BLOCK)));
    public static final DeferredBlock<Block> LOW_PRESSURE_TURBINE = BLOCKS.register("low_pressure_turbine",
            () -> new LowPressureTurbineBlock(metal().noOcclusion().pushReaction(PushReaction.BLOCK)));

    public static final DeferredBlock<Block> GAS_CENTRIFUGE =
            BLOCKS.register("gas_centrifuge", () -> new GasCentrifugeBlock(metal().noOcclusion()));
    public static final DeferredBlock<Block> REPROCESSING_PLANT =
            BLOCKS.register("reprocessing_plant", () -> new ReprocessingPlantBlock(metal().noOcclusion()));
    /**
     * There is no requiresCorrectToolForDrops, so bentonite drops with any tool; it is soft (1.2)
     * but resists blasts at 30.
     */
    public static final DeferredBlock<Block> BENTONITE = BLOCKS.registerSimpleBlock("bentonite",
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.2f, 30f).sound(SoundType.MUD_BRICKS));
    /**
     * This strength call comes after metal(), so 50 hardness and 1200 resistance replace the base
     * 5 and 30.
     */
    public static final DeferredBlock<Block> REPOSITORY_VAULT =
            BLOCKS.register("repository_vault", () -> new RepositoryVaultBlock(metal().strength(50f, 1200f)));
    /**
     * Gives light level 3 while unsealed and 0 once sealed. getValue throws if a state lacks
     * SEALED, so WasteCanisterBlock must keep that property in its state definition.
     */
    public static final DeferredBlock<Block> VITRIFIED_WASTE =
            BLOCKS.register("vitrified_waste", () -> new WasteCanisterBlock(metal().noOcclusion()
                    .lightLevel(s -> s.getValue(WasteCanisterBlock.SEALED) ? 0 : 3)));
    /**
     * Built once when the class loads and captured by the supplier below. It is the radiator's
     * full-cube box with 14 in place of 16 in the fifth value.
     */
    private static final VoxelShape POOL_SHAPE =
            ShapeUtil.union(new double[]{0, 0, 0, 16, 14, 16});
    /**
     * Wired like the radiator: a type holder, a server tick reference and a fixed shape, with the
     * pool's own block class.
     */
    public static final DeferredBlock<Block> SPENT_FUEL_POOL =
            BLOCKS.register("spent_fuel_pool", () -> new SpentFuelPoolBlock(
                    metal().noOcclusion(), ModBlockEntities.SPENT_FUEL_POOL, SpentFuelPoolBlockEntity::serverTick,
                    POOL_SHAPE));
    /**
     * The three boxes are merged into one shape at class load and shared by every cask.
     */
    private static final VoxelShape CASK_SHAPE =
            ShapeUtil.union(new double[]{2, 0, 2, 14, 13, 14},
                    new double[]{1, 13, 1, 15, 16, 15},
                    new double[]{1, 4, 1, 15, 6, 15});
    /**
     * The cask receives its type holder, tick method and the shape defined above.
     */
    public static final DeferredBlock<Block> DRY_CASK =
            BLOCKS.register("dry_cask", () -> new DryCaskBlock(metal().noOcclusion(),
                    ModBlockEntities.DRY_CASK, DryCaskBlockEntity::serverTick, CASK_SHAPE));
    /**
     * Both desks emit light 6 in every state. The physics desk passes an extra true to the same
     * ControlDeskBlock constructor, and both share one block entity type.
     */
    public static final DeferredBlock<Block> CONTROL_DESK =
            BLOCKS.register("control_desk", () -> new ControlDeskBlock(metal().noOcclusion()
                    .lightLevel(s -> 6)));
    public static final DeferredBlock<Block> PHYSICS_DESK =
            BLOCKS.register("physics_desk", () -> new ControlDeskBlock(metal()
                    .noOcclusion().lightLevel(s -> 6), true));

    /**
     * Strength 0.1 sets hardness and resistance alike, so contamination breaks almost at once.
     * replaceable lets placed blocks overwrite it, pistons destroy it, it drops nothing and it
     * glows at 5.
     */
    public static final DeferredBlock<Block> CONTAMINATION = BLOCKS.register("contamination",
            () -> new ContaminationBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GREEN).strength(0.1f).noOcclusion().replaceable()
                    .pushReaction(PushReaction.DESTROY).lightLevel(s -> 5).noLootTable()));
    /**
     * Hardness and resistance are both 100, and the block gives full light 15. It drops nothing
     * and pistons cannot move it.
     */
    public static final DeferredBlock<Block> CORIUM = BLOCKS.register("corium",
            () -> new CoriumBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.FIRE).strength(100f).lightLevel(s -> 15).noLootTable()
                    .pushReaction(PushReaction.BLOCK)));
    /**
     * Shares the vault's 50 hardness and 1200 resistance, glows at 4 and needs the correct tool to
     * drop.
     */
    public static final DeferredBlock<Block> COOLED_CORIUM = BLOCKS.registerSimpleBlock("cooled_corium",
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50f, 1200f)
                    .sound(SoundType.DEEPSLATE).lightLevel(s -> 4).requiresCorrectToolForDrops());
    /**
     * Light 3 and noOcclusion let debris glow dimly without culling neighbouring faces; it needs
     * the correct tool to drop.
     */
    public static final DeferredBlock<Block> REACTOR_DEBRIS = BLOCKS.register("reactor_debris",
            () -> new ReactorDebrisBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).strength(3f, 6f).sound(SoundType.DEEPSLATE)
                    .lightLevel(s -> 3).noOcclusion().requiresCorrectToolForDrops()));
}
