// Stand-in for Minecraft: the vanilla model layers the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR =
            new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "outer_armor");
}
