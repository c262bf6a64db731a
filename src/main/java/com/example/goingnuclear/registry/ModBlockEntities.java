/*
 * Registers one block entity type per machine in NeoForge's deferred registry under the
 * goingnuclear namespace, and ties each type to the blocks allowed to carry it. Every entry is a
 * supplier, so a type is built only when the BLOCK_ENTITIES register fires during game
 * registration. At that point the ModBlocks holders it reads with get() must already be bound.
 * Several types list two blocks, so one block entity class serves both block variants. Other code
 * reaches a type through these public holders, which resolve only after registration.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.desk.ControlDeskBlockEntity;
import com.example.goingnuclear.fuelcycle.DryCaskBlockEntity;
import com.example.goingnuclear.fuelcycle.GasCentrifugeBlockEntity;
import com.example.goingnuclear.fuelcycle.ReprocessingPlantBlockEntity;
import com.example.goingnuclear.fuelcycle.SpentFuelPoolBlockEntity;
import com.example.goingnuclear.machine.RadiatorBlockEntity;
import com.example.goingnuclear.machine.SteamTurbineBlockEntity;
import com.example.goingnuclear.machine.SteamVentBlockEntity;
import com.example.goingnuclear.machine.TurbinePartBlockEntity;
import com.example.goingnuclear.reactor.ControlPanelBlockEntity;
import com.example.goingnuclear.reactor.ControlRodDriveBlockEntity;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.reactor.ReactorPortBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    /**
     * No entry here exists until this register is attached to the mod event bus, and calling get()
     * on any holder below before registration has run fails instead of returning a type.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "goingnuclear");

    /**
     * The block list is the set of blocks this type is valid for, so a controller block entity may
     * sit on either a reactor_controller or an rbmk_console block; a new block that must host it
     * has to be added here. build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorControllerBlockEntity>> REACTOR_CONTROLLER =
            BLOCK_ENTITIES.register("reactor_controller", () -> BlockEntityType.Builder.of(ReactorControllerBlockEntity::new,
                            ModBlocks.REACTOR_CONTROLLER.get(), ModBlocks.RBMK_CONSOLE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControlPanelBlockEntity>> CONTROL_PANEL =
            BLOCK_ENTITIES.register("control_panel", () -> BlockEntityType.Builder.of(ControlPanelBlockEntity::new,
                    ModBlocks.CONTROL_PANEL.get()).build(null));

    /**
     * Nozzle blocks of both reactor styles share one port block entity class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorPortBlockEntity>> REACTOR_PORT =
            BLOCK_ENTITIES.register("reactor_port", () -> BlockEntityType.Builder.of(ReactorPortBlockEntity::new,
                            ModBlocks.REACTOR_NOZZLE.get(), ModBlocks.RBMK_NOZZLE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControlRodDriveBlockEntity>> CONTROL_ROD =
            BLOCK_ENTITIES.register("control_rod", () -> BlockEntityType.Builder.of(ControlRodDriveBlockEntity::new,
                    ModBlocks.CONTROL_ROD.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TurbinePartBlockEntity>> TURBINE_PART =
            BLOCK_ENTITIES.register("turbine_part", () -> BlockEntityType.Builder.of(TurbinePartBlockEntity::new,
                    ModBlocks.TURBINE_PART.get()).build(null));

    /**
     * The steam_turbine and low_pressure_turbine blocks both carry SteamTurbineBlockEntity, so
     * that class must handle either block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamTurbineBlockEntity>> STEAM_TURBINE =
            BLOCK_ENTITIES.register("steam_turbine", () -> BlockEntityType.Builder.of(SteamTurbineBlockEntity::new,
                    ModBlocks.STEAM_TURBINE.get(), ModBlocks.LOW_PRESSURE_TURBINE.get()).build(null));

    /**
     * This factory hands the type itself to the constructor. Reading GAS_CENTRIFUGE.get() inside
     * the inner lambda works because that lambda runs only when a block entity is created, after
     * this holder is bound; reading it in the outer supplier would hit a holder that is not bound
     * yet.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GasCentrifugeBlockEntity>> GAS_CENTRIFUGE =
            BLOCK_ENTITIES.register("gas_centrifuge", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new GasCentrifugeBlockEntity(ModBlockEntities.GAS_CENTRIFUGE.get(), pos, state),
                    ModBlocks.GAS_CENTRIFUGE.get()).build(null));

    /**
     * Uses the same self-referencing factory as the centrifuge, so each plant entity receives the
     * registered reprocessing_plant type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReprocessingPlantBlockEntity>> REPROCESSING_PLANT =
            BLOCK_ENTITIES.register("reprocessing_plant", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new ReprocessingPlantBlockEntity(ModBlockEntities.REPROCESSING_PLANT.get(), pos, state),
                    ModBlocks.REPROCESSING_PLANT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpentFuelPoolBlockEntity>> SPENT_FUEL_POOL =
            BLOCK_ENTITIES.register("spent_fuel_pool", () -> BlockEntityType.Builder.of(SpentFuelPoolBlockEntity::new,
                    ModBlocks.SPENT_FUEL_POOL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadiatorBlockEntity>> RADIATOR =
            BLOCK_ENTITIES.register("radiator", () -> BlockEntityType.Builder.of(RadiatorBlockEntity::new,
                    ModBlocks.RADIATOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamVentBlockEntity>> STEAM_VENT =
            BLOCK_ENTITIES.register("steam_vent", () -> BlockEntityType.Builder.of(SteamVentBlockEntity::new,
                    ModBlocks.STEAM_VENT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DryCaskBlockEntity>> DRY_CASK =
            BLOCK_ENTITIES.register("dry_cask", () -> BlockEntityType.Builder.of(DryCaskBlockEntity::new,
                    ModBlocks.DRY_CASK.get()).build(null));

    /**
     * The control_desk and physics_desk blocks share ControlDeskBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControlDeskBlockEntity>> CONTROL_DESK =
            BLOCK_ENTITIES.register("control_desk", () -> BlockEntityType.Builder.of(ControlDeskBlockEntity::new,
                    ModBlocks.CONTROL_DESK.get(), ModBlocks.PHYSICS_DESK.get()).build(null));
}
