package com.example.goingnuclear.registry;

import com.example.goingnuclear.world.RadioactiveCavernFeature;
import com.example.goingnuclear.world.UraniumVeinFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * World generation features. Where they generate is data (configured and placed features and a
 * biome modifier); both read their own chance and range from Config.
 */
public class ModFeatures {
    /**
     * The registry ids must match the feature names used in the configured-feature data.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "goingnuclear");

    /**
     * The id uranium_vein is the name the data refers to.
     */
    public static final DeferredHolder<Feature<?>, UraniumVeinFeature> URANIUM_VEIN =
            FEATURES.register("uranium_vein", UraniumVeinFeature::new);
    /**
     * The id radioactive_cavern is the name the data refers to.
     */
    public static final DeferredHolder<Feature<?>, RadioactiveCavernFeature> RADIOACTIVE_CAVERN =
            FEATURES.register("radioactive_cavern", RadioactiveCavernFeature::new);
}
