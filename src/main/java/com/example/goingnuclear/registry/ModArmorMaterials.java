/*
 * Registers two armour materials in a deferred register under the mod's namespace; each is built
 * lazily by its supplier when the registry event runs. Each material gives per-slot defence,
 * enchantability, equip sound, repair ingredient, one texture layer, toughness and knockback
 * resistance. The lead-lined repair ingredient is itself a supplier, so ModItems.LEAD_INGOT is
 * read only when a repair is checked, not when the class loads.
 */
package com.example.goingnuclear.registry;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The two suit materials. Radiation protection is not armour: it comes from
 * HazmatArmorItem.Suit; these only give defence, sounds, repair and textures.
 */
public class ModArmorMaterials {
    /**
     * Must be registered on the mod event bus; until its registry event fires, the holders below
     * have no value to resolve.
     */
    public static final DeferredRegister<ArmorMaterial> MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "goingnuclear");

    /** Rubberised cloth: little defence, repaired with leather. */
    private static final DeferredHolder<ArmorMaterial, ArmorMaterial> HAZMAT = MATERIALS.register("hazmat",
            () -> new ArmorMaterial(Map.of(ArmorItem.Type.HELMET, 1, ArmorItem.Type.CHESTPLATE, 3,
                    ArmorItem.Type.LEGGINGS, 2, ArmorItem.Type.BOOTS, 1, ArmorItem.Type.BODY, 3),
                    10, SoundEvents.ARMOR_EQUIP_LEATHER, () -> Ingredient.of(Items.LEATHER),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("goingnuclear", "hazmat"))),
                    0f, 0f));

    /** Lead-lined: iron-like defence, heavy (some knockback resistance), repaired with lead. */
    private static final DeferredHolder<ArmorMaterial, ArmorMaterial> LEAD_LINED = MATERIALS.register("lead_lined",
            () -> new ArmorMaterial(Map.of(ArmorItem.Type.HELMET, 2, ArmorItem.Type.CHESTPLATE, 6,
                    ArmorItem.Type.LEGGINGS, 5, ArmorItem.Type.BOOTS, 2, ArmorItem.Type.BODY, 5),
                    9, SoundEvents.ARMOR_EQUIP_IRON, () -> Ingredient.of(ModItems.LEAD_INGOT.get()),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("goingnuclear", "lead_lined"))),
                    0f, 0.1f));

    /**
     * Hands out the DeferredHolder itself, so items can keep it before the material is built and
     * read it later.
     */
    public static Holder<ArmorMaterial> hazmat() {
        return HAZMAT;
    }

    /**
     * Same as hazmat(), for the lead-lined material.
     */
    public static Holder<ArmorMaterial> leadLined() {
        return LEAD_LINED;
    }
}
