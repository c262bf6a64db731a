/*
 * Sets up the mod when the loader constructs it: content registries, a creative tab, a built-in
 * resource pack, capabilities, server-side tick and world listeners, two operator commands and the
 * common config. The constructor attaches each deferred register to the mod event bus and adds
 * listeners to both the mod bus and the game bus, so it must finish before registry and setup
 * events fire. Capability registration connects item and block lookups to handlers held by block
 * entities, and turbine parts defer to a master turbine. Client-only setup is reached only through
 * guarded calls, so a dedicated server never loads client classes.
 */
package com.example.goingnuclear;

import com.example.goingnuclear.client.ModPartials;
import com.example.goingnuclear.fuelcycle.LooseWaste;
import com.example.goingnuclear.hazard.Condensation;
import com.example.goingnuclear.hazard.ReactorExplosion;
import com.example.goingnuclear.hazard.ResonanceCascade;
import com.example.goingnuclear.item.ReactorBuilder;
import com.example.goingnuclear.machine.SteamTurbineBlockEntity;
import com.example.goingnuclear.machine.TurbinePartBlock;
import com.example.goingnuclear.net.ModNetwork;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.radiation.RadiationHandler;
import com.example.goingnuclear.radiation.RadioactiveData;
import com.example.goingnuclear.reactor.ArgusCommand;
import com.example.goingnuclear.registry.ModArmorMaterials;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFeatures;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;
import com.example.goingnuclear.registry.ModMenus;
import com.example.goingnuclear.registry.ModSounds;
import com.example.goingnuclear.registry.ModStructures;
import com.example.goingnuclear.world.Fallout;
import com.example.goingnuclear.world.RadioactiveCavernFeature;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GoingNuclear.MODID)
public class GoingNuclear {
    public static final String MODID = "goingnuclear";

    /**
     * Deferred register for the mod's own creative tab; it only takes effect once attached to the
     * mod bus in the constructor.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The icon is a supplier, so the Geiger counter item is resolved only when the tab is drawn,
     * after items exist; the tab's contents come from TabSections.fill on each rebuild.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup." + MODID))
                    .icon(() -> ModItems.GEIGER_COUNTER.get().getDefaultInstance())
                    .backgroundTexture(ResourceLocation.fromNamespaceAndPath(MODID,
                            "textures/gui/container/creative_inventory/tab_" + MODID + ".png"))
                    .displayItems((params, out) -> TabSections.fill(out))
                    .build());

    /** Registers the built-in Classic resource pack. */
    private static void addClassicPack(AddPackFindersEvent ev) {
        // The pack is not always active, so players can switch it off, and it sits at the top of
        // the pack list when enabled, overriding lower packs.
        ev.addPackFinders(ResourceLocation.fromNamespaceAndPath(MODID, "resourcepacks/classic"),
                PackType.CLIENT_RESOURCES, Component.translatable("pack." + MODID + ".classic"),
                PackSource.BUILT_IN, false, Pack.Position.TOP);
    }

    /** Adds the mod's banner patterns + armor trim template to the vanilla Ingredients tab. */
    private static void addToVanillaTabs(BuildCreativeModeTabContentsEvent ev) {
        // Any other tab key falls through with nothing added.
        if (ev.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            ev.accept(ModItems.RADIATION_BANNER_PATTERN.get());
            ev.accept(ModItems.COOLING_TOWERS_BANNER_PATTERN.get());
            ev.accept(ModItems.ATOM_BANNER_PATTERN.get());
            ev.accept(ModItems.FALLOUT_ARMOR_TRIM_SMITHING_TEMPLATE.get());
        }
    }

    /**
     * Runs once when the mod is constructed, receiving the mod event bus and container from the
     * loader.
     */
    public GoingNuclear(IEventBus modEventBus, ModContainer modContainer) {
        // Partial models are set up only on the physical client, before any registry is attached.
        if (FMLEnvironment.dist == Dist.CLIENT) ModPartials.init();
        // Each deferred register must be attached here, before the registry events fire; a
        // register left out would silently contribute no entries.
        ModBlocks.BLOCKS.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);

        ModFluids.FLUID_TYPES.register(modEventBus);
        ModFluids.FLUIDS.register(modEventBus);
        ModFeatures.FEATURES.register(modEventBus);
        ModStructures.TYPES.register(modEventBus);
        ModStructures.PIECES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModArmorMaterials.MATERIALS.register(modEventBus);
        RadiationAttachments.ATTACHMENTS.register(modEventBus);
        RadioactiveData.COMPONENTS.register(modEventBus);
        TABS.register(modEventBus);
        // These listeners go on the mod bus because they handle lifecycle events: capabilities,
        // tab contents, pack finders and network registration.
        modEventBus.addListener(this::registerCapabilities);
        modEventBus.addListener(GoingNuclear::addToVanillaTabs);
        modEventBus.addListener(GoingNuclear::addClassicPack);
        modEventBus.addListener(ModNetwork::register);

        // Gameplay listeners go on the global game bus, so they run on every matching tick, heal,
        // chunk-load or placement event for the rest of the session.
        NeoForge.EVENT_BUS.addListener(RadiationHandler::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(RadiationHandler::onHeal);
        NeoForge.EVENT_BUS.addListener(Condensation::onServerTick);
        NeoForge.EVENT_BUS.addListener(Condensation::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(Condensation::onPlace);
        NeoForge.EVENT_BUS.addListener(ReactorExplosion::onServerTick);
        NeoForge.EVENT_BUS.addListener(ResonanceCascade::onServerTick);
        NeoForge.EVENT_BUS.addListener(LooseWaste::onEntityTick);
        NeoForge.EVENT_BUS.addListener(ReactorBuilder::onServerTick);
        NeoForge.EVENT_BUS.addListener(Fallout::onLevelTick);
        NeoForge.EVENT_BUS.addListener(ArgusCommand::onServerTick);
        // Commands are registered whenever the dispatcher is rebuilt, and each command requires
        // permission level 2, which excludes ordinary players.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> {
            ArgusCommand.register(e.getDispatcher());
            // /nuclearcavern: create a radioactive cavern at your position.
            e.getDispatcher().register(Commands.literal("nuclearcavern")
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> {
                        var src = ctx.getSource();
                        // The executing source's position is rounded down to the block containing
                        // it.
                        BlockPos pos = BlockPos.containing(src.getPosition());
                        // Anchor on the chunk origin in X/Z.
                        BlockPos origin = new BlockPos(
                                (pos.getX() >> 4) << 4, pos.getY(), (pos.getZ() >> 4) << 4);
                        // The result tells whether a cavern was placed; the level's own random
                        // source is passed in.
                        boolean ok = RadioactiveCavernFeature.generate(src.getLevel(), origin, src.getLevel().random);
                        // The boolean argument also broadcasts the feedback to other operators.
                        src.sendSuccess(() -> Component.literal(
                                ok ? "Radioactive cavern created around you" : "No cavern could be made here"), true);
                        // The command returns 1 on success and 0 on failure, which Brigadier
                        // reports as the command result.
                        return ok ? 1 : 0;
                    }));
            // /nuclearfallout: release fallout at your position.
            e.getDispatcher().register(Commands.literal("nuclearfallout")
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> {
                        var src = ctx.getSource();
                        // Releases fallout at the source's block with a fixed amount of 2500 in
                        // the level's Fallout instance.
                        Fallout.get(src.getLevel()).release(
                                BlockPos.containing(src.getPosition()), 2500);
                        src.sendSuccess(() -> Component.literal("Fallout released at your position"), true);
                        return 1;
                    }));
        });

        // Registers the common config spec, which is shared by client and server.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // Configures the config screen only on the client, keeping the client class off the server
        // classpath at runtime.
        if (FMLEnvironment.dist.isClient()) GoingNuclearClient.configScreen(modContainer);
    }

    /**
     * Connects capability lookups to the mod's items, blocks and block entities; a provider that
     * returns null exposes no capability on that side.
     */
    private void registerCapabilities(RegisterCapabilitiesEvent ev) {
        // Hot-liquid bucket gets a bucket fluid handler.
        ev.registerItem(Capabilities.FluidHandler.ITEM, (stack, ctx) -> new FluidBucketWrapper(stack), ModItems.HOT_LIQUID_BUCKET.get());
        // Every fluid bucket gets a bucket fluid handler too.
        for (var b : ModItems.FLUID_BUCKETS)
            ev.registerItem(Capabilities.FluidHandler.ITEM, (stack, ctx) -> new FluidBucketWrapper(stack), b.get());
        // Reactor ports offer the same item and fluid handler whichever side is queried.
        ev.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.REACTOR_PORT.get(), (be, side) -> be.getItemHandler());
        ev.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.REACTOR_PORT.get(), (be, side) -> be.getFluidHandler());
        // Turbine parts expose a fluid handler, plus the master turbine's energy storage when electric.
        ev.registerBlock(Capabilities.FluidHandler.BLOCK,
                (lvl, pos, st, be, side) -> TurbinePartBlock.fluidHandler(lvl, pos, st, side),
                ModBlocks.TURBINE_PART.get());
        // The turbine's fluid handler depends on the queried side.
        ev.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.STEAM_TURBINE.get(), (be, side) -> be.getHandler(side));
        // Energy is exposed only while the turbine is electric; otherwise null hides the
        // capability.
        ev.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.STEAM_TURBINE.get(),
                (be, side) -> be.electric() ? be.energy() : null);
        // A turbine part locates its master from its block state and position, then forwards the
        // master's energy storage. If no turbine block entity is there, or the turbine is not
        // electric, it returns null.
        ev.registerBlock(Capabilities.EnergyStorage.BLOCK, (lvl, pos, st, be, side) -> {
            var master = lvl.getBlockEntity(TurbinePartBlock.master(st, pos));
            return master instanceof SteamTurbineBlockEntity t && t.electric() ? t.energy() : null;
        }, ModBlocks.TURBINE_PART.get());
        ev.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.GAS_CENTRIFUGE.get(), (be, side) -> be.handler());
        ev.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.REPROCESSING_PLANT.get(), (be, side) -> be.handler());
        ev.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.RADIATOR.get(), (be, side) -> be.handler());
        // Steam vents pick their handler by side, while the other machines in this group share one
        // handler on all sides.
        ev.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.STEAM_VENT.get(), (be, side) -> be.handler(side));
        ev.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.SPENT_FUEL_POOL.get(), (be, side) -> be.getHandler());
    }
}
