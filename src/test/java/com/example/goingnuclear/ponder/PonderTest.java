/*
 * The mod's ponder plugin is found among those registered in PonderIndex by its mod id, and
 * exactly one must exist. Its scenes are registered into a fresh helper. Each storyboard is then
 * programmed into its own scene builder, and its item components, opening title and text
 * instructions are checked.
 */
package com.example.goingnuclear.ponder;

import host.Host;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderSceneBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The ponder plugin added at client setup: every storyboard builds, titled and with its text boxes. */
class PonderTest {
    /**
     * The field starts the host for each test instance before any test method runs.
     */
    private final Host host = Host.start();

    @Test
    void everyStoryboardBuildsWithItsText() {
        List<PonderPlugin> ours = new ArrayList<>();
        PonderIndex.forEachPlugin(p -> { if (p.getModId().equals("goingnuclear")) ours.add(p); });
        assertEquals(1, ours.size());
        var helper = new PonderSceneRegistrationHelper<ResourceLocation>();
        ours.get(0).registerScenes(helper);
        // Twelve storyboards are expected, so adding or removing a scene changes this count.
        assertEquals(12, helper.storyBoards().size());
        for (var entry : helper.storyBoards()) {
            for (ResourceLocation c : entry.components())
                assertNotEquals(Items.AIR, BuiltInRegistries.ITEM.get(c), entry.schematic() + ": no item " + c);
            PonderSceneBuilder scene = new PonderSceneBuilder();
            entry.board().program(scene, new SceneBuildingUtil());
            // The title must be the first instruction of every scene.
            var first = scene.instructions().get(0);
            assertEquals("title", first.name, entry.schematic());
            assertFalse(first.text.isBlank());
            // Every showText must carry non-blank text. The next check also requires at least one
            // showText, since allMatch is true on an empty stream.
            assertTrue(scene.instructions().stream().filter(i -> i.name.equals("showText")).allMatch(i -> i.text != null && !i.text.isBlank()),
                    () -> entry.schematic() + ": " + scene.instructions());
            assertTrue(scene.instructions().stream().anyMatch(i -> i.name.equals("showText")), entry.schematic());
        }
    }
}
