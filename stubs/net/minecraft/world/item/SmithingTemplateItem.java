// Stand-in for Minecraft: a smithing template (armour trim pattern).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class SmithingTemplateItem extends Item {
    private final ResourceLocation pattern;

    public SmithingTemplateItem(ResourceLocation pattern, Properties properties) {
        super(properties);
        this.pattern = pattern;
    }

    public static SmithingTemplateItem createArmorTrimTemplate(ResourceLocation pattern) {
        // Holds just a pattern; the game's adds tooltip texts.
        return new SmithingTemplateItem(pattern, new Properties());
    }

    public ResourceLocation getPattern() { return pattern; }
}
