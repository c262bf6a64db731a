/*
 * Connects the mod to the Ponder library. It gives the mod id and binds each storyboard scene to
 * the items and blocks whose Ponder view should offer it. A component may appear in several
 * groups: REACTOR_CONTROLLER lists the reactor, control rods and control desk scenes, and
 * REACTOR_NOZZLE lists both the nozzle and steam loop scenes. The string passed to addStoryBoard
 * names the scene's schematic, and the method reference supplies the code that builds the scene.
 */
package com.example.goingnuclear.ponder;

import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public class GoingNuclearPonderPlugin implements PonderPlugin {

    @Override
    public String getModId() {
        return "goingnuclear";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // Only registry ids are passed, so items and blocks can be mixed in one group, and each
        // listed id gets the uranium processing scene.
        helper.forComponents(
                        ModItems.CRUSHED_URANIUM_ORE.getId(),
                        ModItems.YELLOWCAKE.getId(),
                        ModItems.URANYL_NITRATE_BOTTLE.getId(),
                        ModItems.RAW_URANIUM.getId()
                )
                .addStoryBoard("uranium_processing", GoingNuclearScenes::uraniumProcessing);

        // The centrifuge block and the enriched bottle item share one scene.
        helper.forComponents(
                        ModBlocks.GAS_CENTRIFUGE.getId(),
                        ModItems.ENRICHED_URANYL_NITRATE_BOTTLE.getId()
                )
                .addStoryBoard("enrichment", GoingNuclearScenes::enrichment);

        // The controller is also listed in the control_rods and control_desk groups, so its Ponder
        // view offers all three scenes.
        helper.forComponents(
                        ModBlocks.REACTOR_CONTROLLER.getId(),
                        ModBlocks.REACTOR_CASING.getId(),
                        ModBlocks.REACTOR_GLASS.getId(),
                        ModBlocks.GRAPHITE_MODERATOR.getId(),
                        ModBlocks.FUEL_CHANNEL.getId()
                )
                .addStoryBoard("reactor", GoingNuclearScenes::reactor);

        // CONTROL_ROD is also listed in the RBMK group, so it gets both scenes.
        helper.forComponents(
                        ModBlocks.CONTROL_ROD.getId(),
                        ModBlocks.REACTOR_CONTROLLER.getId()
                )
                .addStoryBoard("control_rods", GoingNuclearScenes::controlRods);

        // The nozzle gets a scene of its own here and also shares the steam_loop scene with the
        // turbine in the next group.
        helper.forComponents(
                        ModBlocks.REACTOR_NOZZLE.getId()
                )
                .addStoryBoard("reactor_nozzle", GoingNuclearScenes::reactorNozzle);

        helper.forComponents(
                        ModBlocks.REACTOR_NOZZLE.getId(),
                        ModBlocks.STEAM_TURBINE.getId()
                )
                .addStoryBoard("steam_loop", GoingNuclearScenes::steamLoop);

        // Like the nozzle, the turbine has a standalone scene as well as steam_loop.
        helper.forComponents(ModBlocks.STEAM_TURBINE.getId())
                .addStoryBoard("steam_turbine", GoingNuclearScenes::steamTurbine);

        // The pool, cask and lead block all open the same safety scene.
        helper.forComponents(
                        ModBlocks.SPENT_FUEL_POOL.getId(),
                        ModBlocks.DRY_CASK.getId(),
                        ModBlocks.LEAD_BLOCK.getId()
                )
                .addStoryBoard("reactor_safety", GoingNuclearScenes::reactorSafety);

        // The physics desk has no scene of its own and shares this one with the control desk and
        // the reactor controller.
        helper.forComponents(
                        ModBlocks.CONTROL_DESK.getId(),
                        ModBlocks.PHYSICS_DESK.getId(),
                        ModBlocks.REACTOR_CONTROLLER.getId())
                .addStoryBoard("control_desk", GoingNuclearScenes::controlDesk);

        // RBMK reactor and its parts.
        helper.forComponents(
                        ModBlocks.RBMK_FUEL_CHANNEL.getId(),
                        ModBlocks.RBMK_ROD_CHANNEL.getId(),
                        ModBlocks.RBMK_CAP.getId(),
                        ModBlocks.RBMK_SHIELD.getId(),
                        ModBlocks.RBMK_GRAPHITE.getId(),
                        ModBlocks.RBMK_CONSOLE.getId(),
                        ModBlocks.RBMK_NOZZLE.getId(),
                        ModBlocks.CONTROL_ROD.getId())
                .addStoryBoard("rbmk", GoingNuclearScenes::rbmk);

        // Reprocessing plant and its products.
        helper.forComponents(
                        ModBlocks.REPROCESSING_PLANT.getId(),
                        ModItems.PLUTONIUM_NITRATE_BUCKET.getId(),
                        ModItems.MOX_SOLUTION_BUCKET.getId())
                .addStoryBoard("reprocessing", GoingNuclearScenes::reprocessing);

        // Repository: waste storage vault.
        helper.forComponents(
                        ModBlocks.REPOSITORY_VAULT.getId(),
                        ModBlocks.BENTONITE.getId(),
                        ModBlocks.VITRIFIED_WASTE.getId(),
                        ModItems.HIGH_LEVEL_WASTE_BUCKET.getId())
                .addStoryBoard("repository", GoingNuclearScenes::repository);
    }
}
