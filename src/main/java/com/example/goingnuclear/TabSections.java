/*
 * Builds the creative tab contents from the ordered SECTIONS, then rearranges the tab's item list
 * so that each section starts on its own row. fill must run first. It resolves each section's item
 * suppliers and sends each distinct item to the tab output once. It also records each section's
 * item count, the row of each section's title and the concatenated item order in static lists. pad
 * later uses those lists to rebuild the displayed list, and bannerRow exposes the recorded title
 * rows.
 */
package com.example.goingnuclear;

import com.example.goingnuclear.registry.ModItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Creative tab sections: each section starts with an empty row for its title, and its items are padded to whole rows. */
public final class TabSections {

    /**
     * The item suppliers are resolved only when fill runs, and their list order is the order the
     * items appear within the section.
     */
    public record Section(String key, int color, ResourceLocation banner, List<Supplier<? extends ItemLike>> items) {}

    /**
     * Slots per row, used both to count rows in fill and to pad sections in pad.
     */
    public static final int PER_ROW = 9;

    /**
     * Gives the location goingnuclear:tab/<name>.
     */
    private static ResourceLocation banner(String name) {
        return ResourceLocation.fromNamespaceAndPath("goingnuclear", "tab/" + name);
    }

    /**
     * List order is section order in the tab. CONTROL_ROD appears in both bwr and rbmk: it is
     * output once but keeps a place in both sections.
     */
    public static final List<Section> SECTIONS = List.of(
            new Section("universal", 0xFFF2F6FA, banner("universal"), List.of(
                    ModItems.REACTOR_CREATOR, ModItems.CONTROL_PANEL, ModItems.HEAT_PORT,
                    ModItems.CONTROL_DESK, ModItems.PHYSICS_DESK,
                    ModItems.STEAM_TURBINE, ModItems.LOW_PRESSURE_TURBINE, ModItems.RADIATOR, ModItems.STEAM_VENT,
                    ModItems.STEAM_BUCKET, ModItems.EXHAUST_STEAM_BUCKET,
                    ModItems.PRIMARY_COOLANT_COLD_BUCKET, ModItems.PRIMARY_COOLANT_HOT_BUCKET,
                    ModItems.URANIUM_ORE, ModItems.DEEPSLATE_URANIUM_ORE, ModItems.RAW_URANIUM, ModItems.CRUSHED_URANIUM_ORE,
                    ModItems.INCOMPLETE_YELLOWCAKE, ModItems.YELLOWCAKE,
                    ModItems.NITRIC_ACID_BUCKET, ModItems.URANYL_NITRATE_BOTTLE, ModItems.URANYL_NITRATE_BUCKET,
                    ModItems.GAS_CENTRIFUGE, ModItems.ENRICHED_URANYL_NITRATE_BOTTLE, ModItems.ENRICHED_URANYL_NITRATE_BUCKET,
                    ModItems.DEPLETED_URANYL_NITRATE_BUCKET, ModItems.GRAPHITE, ModItems.REPROCESSING_PLANT,
                    ModItems.PLUTONIUM_NITRATE_BUCKET, ModItems.MOX_SOLUTION_BUCKET,
                    ModItems.SPENT_FUEL_POOL, ModItems.DRY_CASK, ModItems.SPENT_FUEL_SOLUTION_BUCKET,
                    ModItems.HIGH_LEVEL_WASTE_BUCKET, ModItems.VITRIFIED_WASTE, ModItems.BENTONITE, ModItems.REPOSITORY_VAULT,
                    ModItems.REACTOR_DEBRIS,
                    ModItems.LEAD_ORE, ModItems.DEEPSLATE_LEAD_ORE, ModItems.RAW_LEAD, ModItems.LEAD_INGOT,
                    ModItems.LEAD_BLOCK,
                    ModItems.HAZMAT_HELMET, ModItems.HAZMAT_CHESTPLATE, ModItems.HAZMAT_LEGGINGS, ModItems.HAZMAT_BOOTS,
                    ModItems.LEAD_HELMET, ModItems.LEAD_CHESTPLATE, ModItems.LEAD_LEGGINGS, ModItems.LEAD_BOOTS,
                    ModItems.GEIGER_COUNTER, ModItems.DOSIMETER,
                    ModItems.RADIATION_SCANNER, ModItems.PURIFICATION_CORE)),
            new Section("bwr", 0xFF8CE6FF, banner("bwr"), List.of(
                    ModItems.REACTOR_CONTROLLER, ModItems.REACTOR_CASING, ModItems.REACTOR_GLASS,
                    ModItems.GRAPHITE_MODERATOR, ModItems.FUEL_CHANNEL, ModItems.CONTROL_ROD, ModItems.REACTOR_NOZZLE)),
            new Section("rbmk", 0xFFFF9A6A, banner("rbmk"), List.of(
                    ModItems.RBMK_CONSOLE, ModItems.RBMK_SHIELD,
                    ModItems.RBMK_GRAPHITE, ModItems.RBMK_FUEL_CHANNEL, ModItems.RBMK_ROD_CHANNEL,
                    ModItems.RBMK_CAP, ModItems.CONTROL_ROD, ModItems.RBMK_NOZZLE)));

    /**
     * Entries per section in SECTIONS order, counting items that also appear in other sections.
     */
    private static final List<Integer> COUNTS = new ArrayList<>();
    /**
     * Row index of each section's empty title row.
     */
    private static final List<Integer> BANNER_ROWS = new ArrayList<>();
    /**
     * Every section's items in sequence, with repeats kept; pad slices it using COUNTS.
     */
    private static final List<Item> LAYOUT = new ArrayList<>();
    public static int currentRow;

    private TabSections() {
    }

    public static void fill(CreativeModeTab.Output out) {
        // Clearing first makes repeated fills rebuild the lists instead of appending to them.
        COUNTS.clear();
        BANNER_ROWS.clear();
        LAYOUT.clear();
        Set<Item> added = new HashSet<>();
        int row = 0;
        for (Section s : SECTIONS) {
            int n = 0;
            for (Supplier<? extends ItemLike> i : s.items()) {
                Item item = i.get().asItem();
                // HashSet.add is false for an item already seen, so a shared item is accepted only
                // once.
                if (added.add(item)) {
                    out.accept(item);
                }
                // Added even when already output, so the second section still gets its own slot
                // for the item.
                LAYOUT.add(item);
                n++;
            }
            COUNTS.add(n);
            BANNER_ROWS.add(row);
            // Adds one title row plus the item rows rounded up. universal has 55 items, so 1 +
            // (55+8)/9 = 8 and bwr starts at row 8. bwr has 7 items, so 1 + 1 = 2 and rbmk starts
            // at row 10.
            row += 1 + (n + PER_ROW - 1) / PER_ROW;
        }
    }

    /**
     * Rewrites the list in place only when it holds exactly the distinct items recorded by fill.
     * Otherwise (before fill, or with any empty stack, repeat or different item set) it returns
     * without change.
     */
    public static void pad(NonNullList<ItemStack> items) {
        // Keeps the first stack seen for each item, so the copies in the rebuilt list come from
        // it.
        Map<Item, ItemStack> byItem = new LinkedHashMap<>();
        for (ItemStack st : items) {
            if (!st.isEmpty()) {
                byItem.putIfAbsent(st.getItem(), st);
            }
        }
        // A size mismatch means the list had empty stacks or repeated items, since byItem holds
        // one entry per distinct non-empty item.
        if (COUNTS.isEmpty() || items.size() != byItem.size() || !byItem.keySet().equals(new HashSet<>(LAYOUT))) {
            return;
        }
        // Capacity guess: all items plus up to two extra rows per section (title row and padding).
        List<ItemStack> out = new ArrayList<>(LAYOUT.size() + SECTIONS.size() * PER_ROW * 2);
        int at = 0;
        for (int c : COUNTS) {
            // One full empty row for the section title.
            for (int i = 0; i < PER_ROW; i++) {
                out.add(ItemStack.EMPTY);
            }
            for (int i = at; i < at + c; i++) {
                // Each slot gets its own copy, so a shared item such as CONTROL_ROD gets a
                // separate stack in each section.
                out.add(byItem.get(LAYOUT.get(i)).copy());
            }
            at += c;
            // Blanks needed to finish the last row. For c = 55, 55 % 9 = 1 gives 8 blanks. For c =
            // 9, the outer % 9 turns 9 into 0, so no extra empty row is added.
            int rest = (PER_ROW - c % PER_ROW) % PER_ROW;
            for (int i = 0; i < rest; i++) {
                out.add(ItemStack.EMPTY);
            }
        }
        // Replaces the contents of the caller's list rather than returning a new one.
        items.clear();
        items.addAll(out);
    }

    /**
     * Returns -100 for a section index with no recorded row, including every index before fill has
     * run.
     */
    public static int bannerRow(int i) {
        return i < BANNER_ROWS.size() ? BANNER_ROWS.get(i) : -100;
    }
}
