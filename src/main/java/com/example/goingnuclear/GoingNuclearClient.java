/*
 * Client-side registration for the physical client only: ponder scenes, game-bus listeners for the
 * HUD, tooltips and player rendering, the config screen, item client extensions, menu screens, GUI
 * layers and block entity renderers. Mod-bus events reach the static handlers through the
 * subscriber annotation, and the main mod class calls configScreen directly.
 */
package com.example.goingnuclear;

import com.example.goingnuclear.client.ControlDeskScreen;
import com.example.goingnuclear.client.ControlPanelScreen;
import com.example.goingnuclear.client.FlashOverlay;
import com.example.goingnuclear.client.HazmatSuitModel;
import com.example.goingnuclear.client.ItemTooltips;
import com.example.goingnuclear.client.NozzleLinkScreen;
import com.example.goingnuclear.client.PhysicsDeskScreen;
import com.example.goingnuclear.client.RadiationHud;
import com.example.goingnuclear.client.ReactorControllerRenderer;
import com.example.goingnuclear.client.RodDriveRenderer;
import com.example.goingnuclear.client.SteamTurbineRenderer;
import com.example.goingnuclear.client.TabBanners;
import com.example.goingnuclear.client.UpdateChecker;
import com.example.goingnuclear.dev.AutoShot;
import com.example.goingnuclear.ponder.GoingNuclearPonderPlugin;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModItems;
import com.example.goingnuclear.registry.ModMenus;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/** Client-only setup: ponder, client listeners, config screen, renderers, menu screens and GUI layers. */
@EventBusSubscriber(modid = GoingNuclear.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class GoingNuclearClient {
    /**
     * Client setup runs in parallel across mods, so the plugin and listener registration is queued
     * to run on the main thread.
     */
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent ev) {
        ev.enqueueWork(() -> {
            PonderIndex.addPlugin(new GoingNuclearPonderPlugin());
            // These listeners go on the game bus and run for the whole client session once setup
            // finishes.
            NeoForge.EVENT_BUS.addListener(RadiationHud::onClientTick);
            NeoForge.EVENT_BUS.addListener(UpdateChecker::onClientTick);
            NeoForge.EVENT_BUS.addListener(ItemTooltips::onTooltip);
            NeoForge.EVENT_BUS.addListener(TabBanners::onRender);
            NeoForge.EVENT_BUS.addListener(HazmatSuitModel::onRenderPlayer);
            NeoForge.EVENT_BUS.addListener(HazmatSuitModel::onRenderArm);
            // Dev helper, only hooked in when enabled.
            if (AutoShot.enabled())
                NeoForge.EVENT_BUS.addListener(AutoShot::onClientTick);
        });
    }

    /**
     * Registers NeoForge's generic configuration screen as this mod's config screen factory.
     */
    public static void configScreen(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    /** Hazmat armor pieces share the hazmat suit's client extensions. */
    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent ev) {
        ev.registerItem(HazmatSuitModel.EXTENSIONS,
                ModItems.HAZMAT_HELMET.get(), ModItems.HAZMAT_CHESTPLATE.get(),
                ModItems.HAZMAT_LEGGINGS.get(), ModItems.HAZMAT_BOOTS.get());
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent ev) {
        // A desk with physics set opens the physics screen instead of the regular desk screen.
        ev.register(ModMenus.CONTROL_DESK.get(),
                (menu, inv, title) -> menu.physics ? new PhysicsDeskScreen(menu, inv, title)
                        : new ControlDeskScreen(menu, inv, title));
        // Control panel and nozzle link menus always open a single fixed screen type.
        ev.register(ModMenus.CONTROL_PANEL.get(),
                (menu, inv, title) -> new ControlPanelScreen(menu, inv, title));
        ev.register(ModMenus.NOZZLE_LINK.get(),
                (menu, inv, title) -> new NozzleLinkScreen(menu, inv, title));
    }

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent ev) {
        // Both layers are drawn above all vanilla layers, and the flash layer, registered second,
        // renders on top of the radiation HUD.
        ev.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath(GoingNuclear.MODID, "radiation"),
                RadiationHud::render);
        ev.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath(GoingNuclear.MODID, "flash"),
                FlashOverlay::render);
    }

    /**
     * Binds each block entity type to its renderer; the centrifuge and reprocessing plant share
     * Create's generic kinetic renderer.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers ev) {
        // Kinetic machines use Create's kinetic block entity renderer.
        ev.registerBlockEntityRenderer(ModBlockEntities.GAS_CENTRIFUGE.get(),
                KineticBlockEntityRenderer::new);
        ev.registerBlockEntityRenderer(ModBlockEntities.REPROCESSING_PLANT.get(),
                KineticBlockEntityRenderer::new);
        // The turbine, rod drive and reactor controller each use a dedicated renderer.
        ev.registerBlockEntityRenderer(ModBlockEntities.STEAM_TURBINE.get(), SteamTurbineRenderer::new);
        ev.registerBlockEntityRenderer(ModBlockEntities.CONTROL_ROD.get(), RodDriveRenderer::new);
        ev.registerBlockEntityRenderer(ModBlockEntities.REACTOR_CONTROLLER.get(), ReactorControllerRenderer::new);
    }
}
