// Stand-in for Minecraft: the vanilla attributes the stand-in keeps.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", 20.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", 0.7);

    private static Holder<Attribute> register(String id, double defaultValue) {
        // Unlike Minecraft's ranged attributes, these have no minimum or maximum.
        return BuiltInRegistries.ATTRIBUTE.add(ResourceLocation.withDefaultNamespace(id), new Attribute(defaultValue));
    }
}
