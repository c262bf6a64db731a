package com.example.goingnuclear.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Nuclear-grade armour. Each suit carries its own alpha/beta/gamma
 * protection values and a movement penalty.
 */
public class HazmatArmorItem extends ArmorItem {

    /** What the suit is built from; fixes the protection profile. */
    public enum Suit {
        /**
         * Fractions per radiation type; plain hazmat stops little gamma and costs no speed.
         */
        HAZMAT(0.24, 0.20, 0.025, 0.0),
        /**
         * Lead lining trades a movement penalty for far more gamma protection.
         */
        LEAD_LINED(0.25, 0.25, 0.20, 0.035);

        public final double alpha, beta, gamma;
        /** Movement penalty while worn (0 = none). */
        public final double slowdown;

        Suit(double alpha, double beta, double gamma, double slowdown) {
            this.alpha = alpha;
            this.beta = beta;
            this.gamma = gamma;
            this.slowdown = slowdown;
        }
    }

    private final Suit suit;

    public HazmatArmorItem(Suit suit, Holder<ArmorMaterial> material, ArmorItem.Type type, Properties properties) {
        super(material, type, properties);
        this.suit = suit;
    }

    public Suit suit() {
        return suit;
    }

    /**
     * Armour layer texture under textures/models/armor/. Only the hazmat suit
     * supplies its own; other suits keep the default.
     */
    @Override
    public ResourceLocation getArmorTexture(ItemStack stk, Entity ent, EquipmentSlot slot,
                                            ArmorMaterial.Layer layer, boolean innerModel) {
        // Returning null lets the default texture for the material be used.
        if (suit != Suit.HAZMAT) return null;
        // Slots other than legs and feet, including helmet and chestplate, map to the suit sheet.
        String name = switch (slot) {
            case LEGS -> "hazmat_leggings";
            case FEET -> "hazmat_boots";
            default -> "hazmat_suit"; // helmet + chestplate share one sheet
        };
        // The path must match a texture file in the goingnuclear namespace, or the layer renders
        // missing.
        return ResourceLocation.fromNamespaceAndPath("goingnuclear",
                "textures/models/armor/" + name + ".png");
    }
}
