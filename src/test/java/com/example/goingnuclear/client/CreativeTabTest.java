package com.example.goingnuclear.client;

import com.example.goingnuclear.GoingNuclear;
import com.example.goingnuclear.TabSections;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import com.example.goingnuclear.registry.ModItems;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The creative inventory: the mod's tab in sections with header rows and banners; the vanilla Ingredients tab's additions. */
class CreativeTabTest extends Rig.Kept {
    /** Started before any creative class loads, so the host applies the mod's mixins to them. */
    private final host.Host host = Rig.HOST;

    @Test
    void mainTabShowsSectionsUnderTheirBanners() {
        Minecraft.getInstance().options.hideGui = true; // only the screen, not the HUD, is drawn (F1)
        var screen = new CreativeModeInventoryScreen(Minecraft.getInstance().player);
        Minecraft.getInstance().setScreen(screen);
        screen.selectTab(GoingNuclear.MAIN_TAB.get());
        List<ItemStack> items = screen.getMenu().items;
        // Selecting the mod's tab starts at the top row.
        assertEquals(0, TabSections.currentRow);
        for (int i = 0; i < TabSections.SECTIONS.size(); i++) {
            int row = TabSections.bannerRow(i);
            // Each section's banner row is a whole row of 9 empty slots, leaving room for the
            // title.
            for (int k = 0; k < 9; k++) assertTrue(items.get(row * 9 + k).isEmpty(), "header row " + row);
        }
        // The grid holds only complete rows.
        assertEquals(0, items.size() % 9);
        assertEquals(List.of("Universal"), banners(Rig.frame(0, 0, "creative").texts()));
        screen.mouseScrolled(0, 0, 0, -6);
        // Scrolling by -6 moves exactly six rows down.
        assertEquals(6, TabSections.currentRow);
        assertEquals(List.of("Boiling Water Reactor", "RBMK"), banners(Rig.frame(0, 0, "creative_scrolled").texts()));

        // Another tab keeps its own layout and shows no banner; Ingredients lists the mod's patterns and template.
        screen.selectTab(BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.INGREDIENTS.location()));
        // -1 marks a tab that is not the mod's.
        assertEquals(-1, TabSections.currentRow);
        assertEquals(List.of(), banners(Rig.frame(0, 0, null).texts()));
        // Only the mod's items are kept, in the order the Ingredients tab lists them.
        assertEquals(List.of(ModItems.RADIATION_BANNER_PATTERN.get(), ModItems.COOLING_TOWERS_BANNER_PATTERN.get(),
                        ModItems.ATOM_BANNER_PATTERN.get(), ModItems.FALLOUT_ARMOR_TRIM_SMITHING_TEMPLATE.get()),
                screen.getMenu().items.stream().map(ItemStack::getItem).filter(i -> BuiltInRegistries.ITEM.getKey(i).getNamespace().equals("goingnuclear")).toList());
        screen.onClose();
    }

    @Test
    void classicResourcePackIsOffered() {
        var classic = host.clientPacks.getPackFinders().stream()
                .filter(p -> p.path().equals(ResourceLocation.fromNamespaceAndPath("goingnuclear", "resourcepacks/classic"))).findFirst().orElseThrow();
        assertEquals("Going Nuclear Classic", classic.title().getString());
        // The pack is offered but not forced on.
        assertFalse(classic.alwaysActive());
        // The pack's metadata must be on the classpath.
        assertNotNull(getClass().getClassLoader().getResource("resourcepacks/classic/pack.mcmeta"));
    }

    /** The section titles drawn over the grid (the texts drawn besides the screen's own labels). */
    private static List<String> banners(List<String> texts) {
        // Drops empty strings and the inventory's own label.
        return texts.stream().filter(t -> !t.isEmpty() && !t.equals("Inventory")).toList();
    }
}
