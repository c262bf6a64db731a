package com.example.goingnuclear.radiation;

import com.example.goingnuclear.fuelcycle.WasteCanisterBlock;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Everything that can read hot, in one place: item stacks (by item or
 * tag) and block states in the world.
 */
public final class RadioSources {
    private RadioSources() {
    }

    /** Activity of one natural uranium item, in Bq. */
    public static final double NATURAL_URANIUM_BQ = 2.5e8;

    /** Activity of one uranium ore item or block, in Bq. */
    public static final double ORE_BLOCK_BQ = 1.0e8;

    /** Activity in Bq, half-life in ticks (0 means no decay) and the
     *  alpha, beta and gamma shares. {@code dust} marks inhalable
     *  material, which gives an internal alpha dose. */
    public record Emission(double activityBq, long halfLifeTicks, double alpha, double beta, double gamma,
                           boolean dust) {
        public boolean isNone() {
            // Zero or negative activity counts as no source; callers skip it.
            return activityBq <= 0;
        }

        /**
         * NONE is returned for every unlisted item and block, so callers can test isNone instead
         * of null.
         */
        public static final Emission NONE = new Emission(0, 0, 0, 0, 0, false);
    }

    // --- presets -----------------------------------------------------------

    private static final Emission RAW        = new Emission(NATURAL_URANIUM_BQ, 0, 0.55, 0.30, 0.15, false);
    private static final Emission ORE        = new Emission(ORE_BLOCK_BQ, 0, 0.55, 0.30, 0.15, false);
    /**
     * Same activity as RAW but inhalable, so crushed ore and yellowcake also carry an internal
     * alpha dose.
     */
    private static final Emission DUST       = new Emission(NATURAL_URANIUM_BQ, 0, 0.55, 0.30, 0.15, true);
    private static final Emission PUDDLE     = new Emission(6.0e7, 0, 0.00, 0.50, 0.50, false);
    private static final Emission SLAG       = new Emission(4.0e10, 0, 0.00, 0.30, 0.70, false);
    private static final Emission MOLTEN     = new Emission(1.2e11, 0, 0.00, 0.30, 0.70, false);
    private static final Emission DEBRIS     = new Emission(8.0e9, 0, 0.10, 0.40, 0.50, false);
    private static final Emission CANISTER   = new Emission(3.0e10, 0, 0.00, 0.05, 0.90, false);

    // --- item stacks -------------------------------------------------------

    private static TagKey<Item> tag(String ns, String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(ns, path));
    }

    private static final TagKey<Item> ORES_URANIUM       = tag("c", "ores/uranium");
    private static final TagKey<Item> RAW_URANIUM        = tag("c", "raw_materials/uranium");
    private static final TagKey<Item> INGOTS_URANIUM     = tag("c", "ingots/uranium");
    private static final TagKey<Item> DISSOLVABLE        = tag("goingnuclear", "dissolvable_uranium");
    private static final TagKey<Item> SCRAPS = tag("goingnuclear", "uranium_scraps");

    public static Emission of(ItemStack stk, long now) {
        if (stk.isEmpty())
            return Emission.NONE;

        Item item = stk.getItem();
        Emission base;
        // Item checks come before tags, so a registered item in one of the uranium tags keeps its
        // own preset.
        if (item == ModItems.RAW_URANIUM.get())
            base = RAW;
        else if (item == ModItems.URANIUM_ORE.get() || item == ModItems.DEEPSLATE_URANIUM_ORE.get())
            base = ORE;
        else if (item == ModItems.VITRIFIED_WASTE.get())
            base = CANISTER;
        else if (item == ModItems.CRUSHED_URANIUM_ORE.get() || item == ModItems.YELLOWCAKE.get() || item == ModItems.INCOMPLETE_YELLOWCAKE.get())
            base = DUST;
        else if (stk.is(ORES_URANIUM))
            base = ORE;
        else if (stk.is(RAW_URANIUM) || stk.is(INGOTS_URANIUM) || stk.is(DISSOLVABLE) || stk.is(SCRAPS))
            base = RAW;
        else
            return Emission.NONE;

        RadioactiveData data = stk.get(RadioactiveData.TYPE.get());
        // Stacks without RadioactiveData count as fresh. A birth tick after now is clamped to age
        // 0, so activity never grows.
        long age = data == null ? 0 : Math.max(0, now - data.bornTick());
        // Activity is per item, scaled by the stack count here. Self-shielding
        // is applied where the dose is computed.
        double a = RadiationPhysics.decayedActivity(base.activityBq(), age, base.halfLifeTicks()) * stk.getCount();
        // Emission keeps the preset's half-life and shares, so only the activity differs from the
        // preset.
        return new Emission(a, base.halfLifeTicks(), base.alpha(), base.beta(), base.gamma(), base.dust());
    }

    // --- world blocks ------------------------------------------------------

    /** Emission of a block state; a sealed waste canister reads nothing. */
    public static Emission ofState(BlockState state) {
        // The waste canister is tested by state before ofBlock, since its reading depends on the
        // SEALED property.
        if (state.is(ModBlocks.VITRIFIED_WASTE.get()))
            return state.getValue(WasteCanisterBlock.SEALED)
                ? Emission.NONE : CANISTER;
        return ofBlock(state.getBlock());
    }

    public static Emission ofBlock(Block block) {
        if (block == ModBlocks.URANIUM_ORE.get() || block == ModBlocks.DEEPSLATE_URANIUM_ORE.get())
            return ORE;
        if (block == ModBlocks.CONTAMINATION.get())
            return PUDDLE;
        if (block == ModBlocks.COOLED_CORIUM.get())
            return SLAG;
        if (block == ModBlocks.CORIUM.get())
            return MOLTEN;
        if (block == ModBlocks.REACTOR_DEBRIS.get())
            return DEBRIS;
        // Any block not listed, including other modded blocks, emits nothing.
        return Emission.NONE;
    }

}
