/*
 * Registers the mod's items in one deferred item register: raw materials, tools, armor, fluid
 * buckets, block items, banner patterns and a smithing template. Small private helpers build the
 * shapes that repeat. suit picks the armor material from the suit kind and scales durability, and
 * bucket ties an item to a ModFluids entry and records it in FLUID_BUCKETS. The two block-item
 * helpers choose between a plain BlockItem and a radioactive one. Item suppliers run only when the
 * item registry fires, so fluid and block holders from ModFluids and ModBlocks are resolved then,
 * not during static initialisation.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.item.DosimeterItem;
import com.example.goingnuclear.item.FluidBucketItem;
import com.example.goingnuclear.item.GeigerCounterItem;
import com.example.goingnuclear.item.HazmatArmorItem;
import com.example.goingnuclear.item.PurificationCoreItem;
import com.example.goingnuclear.item.RadiationMapItem;
import com.example.goingnuclear.item.RadioactiveBlockItem;
import com.example.goingnuclear.item.RadioactiveItem;
import com.example.goingnuclear.item.ReactorCreatorItem;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BannerPatternItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    /**
     * Every item field below registers through this register, so it must be declared first: static
     * fields initialise in order and every helper calls it.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("goingnuclear");

    // ── Raw materials ───────────────────────────────────────────────────────
    public static final DeferredItem<Item> RAW_URANIUM = ITEMS.register("raw_uranium",
            () -> new RadioactiveItem(new Item.Properties()));
    public static final DeferredItem<Item> CRUSHED_URANIUM_ORE = ITEMS.register("crushed_uranium_ore",
            () -> new RadioactiveItem(new Item.Properties()));
    // sequenced-assembly intermediate on the way to yellowcake
    public static final DeferredItem<Item> INCOMPLETE_YELLOWCAKE = ITEMS.register("incomplete_yellowcake",
            () -> new SequencedAssemblyItem(new Item.Properties()));
    public static final DeferredItem<Item> YELLOWCAKE = ITEMS.register("yellowcake",
            () -> new RadioactiveItem(new Item.Properties()));

    // uranyl nitrate in a bottle; the glass bottle is returned when crafted
    public static final DeferredItem<Item> URANYL_NITRATE_BOTTLE = ITEMS.registerSimpleItem(
            "uranyl_nitrate_bottle", new Item.Properties().stacksTo(16)
                    .craftRemainder(Items.GLASS_BOTTLE));
    // enriched uranyl nitrate in a bottle
    public static final DeferredItem<Item> ENRICHED_URANYL_NITRATE_BOTTLE =
            ITEMS.registerSimpleItem("enriched_uranyl_nitrate_bottle",
                    new Item.Properties().stacksTo(16)
                            .craftRemainder(Items.GLASS_BOTTLE));

    public static final DeferredItem<Item> GRAPHITE = ITEMS.registerSimpleItem("graphite");
    // lead primitives
    public static final DeferredItem<Item> RAW_LEAD = ITEMS.registerSimpleItem("raw_lead");
    public static final DeferredItem<Item> LEAD_INGOT = ITEMS.registerSimpleItem("lead_ingot");

    // ── Tools ───────────────────────────────────────────────────────────────
    public static final DeferredItem<Item> REACTOR_CREATOR = ITEMS.register("reactor_creator",
            () -> new ReactorCreatorItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> GEIGER_COUNTER = ITEMS.register("geiger_counter",
            () -> new GeigerCounterItem(new Item.Properties()));
    public static final DeferredItem<Item> RADIATION_SCANNER = ITEMS.register("radiation_scanner",
            () -> new RadiationMapItem(new Item.Properties().stacksTo(1)));
    /**
     * durability(8) sets the maximum damage to 8, and as in vanilla it also limits the stack to a
     * single item.
     */
    public static final DeferredItem<Item> PURIFICATION_CORE = ITEMS.register("purification_core",
            () -> new PurificationCoreItem(new Item.Properties()
                    .durability(8).rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> DOSIMETER = ITEMS.register("dosimeter",
            () -> new DosimeterItem(new Item.Properties()));

    // ── Armor ───────────────────────────────────────────────────────────────
    private static DeferredItem<ArmorItem> suit(String name, HazmatArmorItem.Suit suit,
                                                ArmorItem.Type armorType, int durability) {
        // The suit kind alone picks the material: HAZMAT maps to ModArmorMaterials.hazmat() and
        // any other kind to leadLined(). The int is a multiplier, not a final value.
        // ArmorItem.Type.getDurability multiplies it by the slot's base, so a hazmat helmet gets
        // 11 × 18 = 198 and a lead chestplate gets 16 × 30 = 480.
        return ITEMS.register(name, () -> new HazmatArmorItem(suit,
                suit == HazmatArmorItem.Suit.HAZMAT ? ModArmorMaterials.hazmat() : ModArmorMaterials.leadLined(),
                armorType, new Item.Properties()
                        .durability(armorType.getDurability(durability))));
    }

    /**
     * Hazmat pieces use multiplier 18 and lead-lined pieces use 30, so each lead piece gets more
     * durability than the matching hazmat piece.
     */
    public static final DeferredItem<ArmorItem> HAZMAT_HELMET = suit("hazmat_helmet", HazmatArmorItem.Suit.HAZMAT, ArmorItem.Type.HELMET, 18);
    public static final DeferredItem<ArmorItem> HAZMAT_CHESTPLATE = suit("hazmat_chestplate", HazmatArmorItem.Suit.HAZMAT, ArmorItem.Type.CHESTPLATE, 18);
    public static final DeferredItem<ArmorItem> HAZMAT_LEGGINGS = suit("hazmat_leggings", HazmatArmorItem.Suit.HAZMAT, ArmorItem.Type.LEGGINGS, 18);
    public static final DeferredItem<ArmorItem> HAZMAT_BOOTS = suit("hazmat_boots", HazmatArmorItem.Suit.HAZMAT, ArmorItem.Type.BOOTS, 18);
    public static final DeferredItem<ArmorItem> LEAD_HELMET = suit("lead_helmet", HazmatArmorItem.Suit.LEAD_LINED, ArmorItem.Type.HELMET, 30);
    public static final DeferredItem<ArmorItem> LEAD_CHESTPLATE = suit("lead_chestplate", HazmatArmorItem.Suit.LEAD_LINED, ArmorItem.Type.CHESTPLATE, 30);
    public static final DeferredItem<ArmorItem> LEAD_LEGGINGS = suit("lead_leggings", HazmatArmorItem.Suit.LEAD_LINED, ArmorItem.Type.LEGGINGS, 30);
    public static final DeferredItem<ArmorItem> LEAD_BOOTS = suit("lead_boots", HazmatArmorItem.Suit.LEAD_LINED, ArmorItem.Type.BOOTS, 30);

    // ── Fluid buckets ───────────────────────────────────────────────────────
    public static final List<DeferredItem<Item>> FLUID_BUCKETS = new ArrayList<>();

    /**
     * Registers fluidName_bucket as a FluidBucketItem and appends its holder to FLUID_BUCKETS in
     * declaration order. FLUID_BUCKETS must be declared above the first bucket call, or add would
     * meet null during static init. fluidName must equal the name used in ModFluids, because its
     * bucket supplier looks up goingnuclear:<name>_bucket. For example, bucket("steam", STEAM)
     * registers steam_bucket, which STEAM then finds.
     */
    private static DeferredItem<Item> bucket(String fluidName,
                                             ModFluids.Entry fluid) {
        // fluid.get() sits inside the supplier, so the source fluid is read when the item is built
        // rather than when this class loads. craftRemainder gives back an empty bucket after
        // crafting.
        DeferredItem<Item> item = ITEMS.register(fluidName + "_bucket", () -> new FluidBucketItem(fluid.get(),
                new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));
        // The list holds holders, not items, so code that reads it must call get on each entry
        // after registration.
        FLUID_BUCKETS.add(item);
        return item;
    }

    public static final DeferredItem<Item> NITRIC_ACID_BUCKET = bucket("nitric_acid", ModFluids.NITRIC_ACID);
    public static final DeferredItem<Item> URANYL_NITRATE_BUCKET = bucket("uranyl_nitrate", ModFluids.URANYL_NITRATE);
    public static final DeferredItem<Item> ENRICHED_URANYL_NITRATE_BUCKET = bucket("enriched_uranyl_nitrate", ModFluids.ENRICHED_URANYL_NITRATE);

    public static final DeferredItem<Item> DEPLETED_URANYL_NITRATE_BUCKET = bucket("depleted_uranyl_nitrate", ModFluids.DEPLETED_URANYL_NITRATE);
    public static final DeferredItem<Item> PRIMARY_COOLANT_HOT_BUCKET = bucket("primary_coolant_hot", ModFluids.PRIMARY_COOLANT_HOT);
    public static final DeferredItem<Item> PRIMARY_COOLANT_COLD_BUCKET = bucket("primary_coolant_cold", ModFluids.PRIMARY_COOLANT_COLD);
    // registered directly, so it is not part of FLUID_BUCKETS
    public static final DeferredItem<Item> HOT_LIQUID_BUCKET = ITEMS.register("hot_liquid_bucket", () -> new FluidBucketItem(ModFluids.HOT_LIQUID.get(), new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));
    public static final DeferredItem<Item> STEAM_BUCKET = bucket("steam", ModFluids.STEAM);
    public static final DeferredItem<Item> EXHAUST_STEAM_BUCKET = bucket("exhaust_steam", ModFluids.EXHAUST_STEAM);

    // the reprocessing chain's fluids
    public static final DeferredItem<Item> SPENT_FUEL_SOLUTION_BUCKET = bucket("spent_fuel_solution", ModFluids.SPENT_FUEL_SOLUTION);
    public static final DeferredItem<Item> PLUTONIUM_NITRATE_BUCKET = bucket("plutonium_nitrate", ModFluids.PLUTONIUM_NITRATE);
    public static final DeferredItem<Item> MOX_SOLUTION_BUCKET = bucket("mox_solution", ModFluids.MOX_SOLUTION);
    public static final DeferredItem<Item> HIGH_LEVEL_WASTE_BUCKET = bucket("high_level_waste", ModFluids.HIGH_LEVEL_WASTE);

    // ── Block items ─────────────────────────────────────────────────────────
    private static DeferredItem<BlockItem> blockItem(String name, DeferredBlock<?> block) {
        // Registers a plain BlockItem for the block through NeoForge's helper, with default item
        // properties.
        return ITEMS.registerSimpleBlockItem(name, block);
    }

    // radioactive blocks get their own item class
    private static DeferredItem<BlockItem> radioactiveBlockItem(String name, DeferredBlock<?> block) {
        // block.get() runs inside the supplier, so the block is resolved only when the item is
        // built. In this class only the two uranium ores and vitrified waste take this path.
        return ITEMS.register(name, () -> new RadioactiveBlockItem(block.get(),
                new Item.Properties()));
    }

    public static final DeferredItem<BlockItem> URANIUM_ORE = radioactiveBlockItem("uranium_ore", ModBlocks.URANIUM_ORE);

    public static final DeferredItem<BlockItem> REACTOR_DEBRIS = blockItem("reactor_debris", ModBlocks.REACTOR_DEBRIS);
    public static final DeferredItem<BlockItem> REPROCESSING_PLANT = blockItem("reprocessing_plant", ModBlocks.REPROCESSING_PLANT);

    public static final DeferredItem<BlockItem> CONTROL_PANEL = blockItem("control_panel", ModBlocks.CONTROL_PANEL);
    public static final DeferredItem<BlockItem> HEAT_PORT = blockItem("heat_port", ModBlocks.HEAT_PORT);
    public static final DeferredItem<BlockItem> STEAM_VENT = blockItem("steam_vent", ModBlocks.STEAM_VENT);
    public static final DeferredItem<BlockItem> RADIATOR = blockItem("radiator", ModBlocks.RADIATOR);

    public static final DeferredItem<BlockItem> RBMK_FUEL_CHANNEL = blockItem("rbmk_fuel_channel", ModBlocks.RBMK_FUEL_CHANNEL);
    public static final DeferredItem<BlockItem> RBMK_ROD_CHANNEL = blockItem("rbmk_rod_channel", ModBlocks.RBMK_ROD_CHANNEL);
    public static final DeferredItem<BlockItem> RBMK_CAP = blockItem("rbmk_cap", ModBlocks.RBMK_CAP);
    public static final DeferredItem<BlockItem> RBMK_SHIELD = blockItem("rbmk_shield", ModBlocks.RBMK_SHIELD);
    public static final DeferredItem<BlockItem> RBMK_GRAPHITE = blockItem("rbmk_graphite", ModBlocks.RBMK_GRAPHITE);
    public static final DeferredItem<BlockItem> RBMK_CONSOLE = blockItem("rbmk_console", ModBlocks.RBMK_CONSOLE);
    public static final DeferredItem<BlockItem> RBMK_NOZZLE = blockItem("rbmk_nozzle", ModBlocks.RBMK_NOZZLE);
    // old rbmk_rod_drive items map to control_rod
    static {
        // The alias is stored by id alone, so it can be set up here, before the control_rod item
        // is declared further down.
        ITEMS.addAlias(ResourceLocation.fromNamespaceAndPath(
                "goingnuclear", "rbmk_rod_drive"),
                ResourceLocation.fromNamespaceAndPath(
                        "goingnuclear", "control_rod"));
    }

    public static final DeferredItem<BlockItem> BENTONITE = blockItem("bentonite", ModBlocks.BENTONITE);
    public static final DeferredItem<BlockItem> REPOSITORY_VAULT = blockItem("repository_vault", ModBlocks.REPOSITORY_VAULT);
    public static final DeferredItem<BlockItem> VITRIFIED_WASTE = radioactiveBlockItem("vitrified_waste", ModBlocks.VITRIFIED_WASTE);
    public static final DeferredItem<BlockItem> DEEPSLATE_URANIUM_ORE = radioactiveBlockItem("deepslate_uranium_ore", ModBlocks.DEEPSLATE_URANIUM_ORE);
    public static final DeferredItem<BlockItem> LEAD_ORE = blockItem("lead_ore", ModBlocks.LEAD_ORE);
    public static final DeferredItem<BlockItem> DEEPSLATE_LEAD_ORE = blockItem("deepslate_lead_ore", ModBlocks.DEEPSLATE_LEAD_ORE);
    public static final DeferredItem<BlockItem> LEAD_BLOCK = blockItem("lead_block", ModBlocks.LEAD_BLOCK);

    public static final DeferredItem<BlockItem> REACTOR_CASING = blockItem("reactor_casing", ModBlocks.REACTOR_CASING);
    public static final DeferredItem<BlockItem> REACTOR_GLASS = blockItem("reactor_glass", ModBlocks.REACTOR_GLASS);
    public static final DeferredItem<BlockItem> GRAPHITE_MODERATOR = blockItem("graphite_moderator", ModBlocks.GRAPHITE_MODERATOR);
    public static final DeferredItem<BlockItem> CONTROL_ROD = blockItem("control_rod", ModBlocks.CONTROL_ROD);
    public static final DeferredItem<BlockItem> FUEL_CHANNEL = blockItem("fuel_channel", ModBlocks.FUEL_CHANNEL);
    public static final DeferredItem<BlockItem> REACTOR_NOZZLE = blockItem("reactor_nozzle", ModBlocks.REACTOR_NOZZLE);
    public static final DeferredItem<BlockItem> REACTOR_CONTROLLER = blockItem("reactor_controller", ModBlocks.REACTOR_CONTROLLER);
    public static final DeferredItem<BlockItem> STEAM_TURBINE = blockItem("steam_turbine", ModBlocks.STEAM_TURBINE);
    public static final DeferredItem<BlockItem> LOW_PRESSURE_TURBINE = blockItem("low_pressure_turbine", ModBlocks.LOW_PRESSURE_TURBINE);

    // ── Banner patterns ─────────────────────────────────────────────────────
    public static final DeferredItem<Item> RADIATION_BANNER_PATTERN = bannerPattern("radiation");
    public static final DeferredItem<Item> COOLING_TOWERS_BANNER_PATTERN = bannerPattern("cooling_towers");
    public static final DeferredItem<Item> ATOM_BANNER_PATTERN = bannerPattern("atom");

    // ── Armor trim template (fallout) ───────────────────────────────────────
    public static final DeferredItem<Item> FALLOUT_ARMOR_TRIM_SMITHING_TEMPLATE = ITEMS.register(
            "fallout_armor_trim_smithing_template", () -> SmithingTemplateItem.createArmorTrimTemplate(
                    ResourceLocation.fromNamespaceAndPath("goingnuclear", "fallout")
            )
    );

    // ── Machines ──
    public static final DeferredItem<BlockItem> GAS_CENTRIFUGE = blockItem("gas_centrifuge", ModBlocks.GAS_CENTRIFUGE);

    // ── Spent fuel storage ──
    public static final DeferredItem<BlockItem> SPENT_FUEL_POOL = blockItem("spent_fuel_pool", ModBlocks.SPENT_FUEL_POOL);
    public static final DeferredItem<BlockItem> DRY_CASK = blockItem("dry_cask", ModBlocks.DRY_CASK);

    // ── Desks ──
    public static final DeferredItem<BlockItem> CONTROL_DESK = blockItem("control_desk", ModBlocks.CONTROL_DESK);
    public static final DeferredItem<BlockItem> PHYSICS_DESK = blockItem("physics_desk", ModBlocks.PHYSICS_DESK);

    private static DeferredItem<Item> bannerPattern(String name) {
        // The tag key goingnuclear:pattern_item/<name> lists the banner patterns this item
        // unlocks; for example, atom gives the item atom_banner_pattern with the tag
        // pattern_item/atom.
        var key = TagKey.<BannerPattern>create(
                Registries.BANNER_PATTERN,
                ResourceLocation.fromNamespaceAndPath("goingnuclear", "pattern_item/" + name));
        // Each pattern item is uncommon and does not stack.
        return ITEMS.register(name + "_banner_pattern", () -> new BannerPatternItem(key,
                new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    }
}
