// Stand-in for Minecraft: the vanilla fluids.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
        @Override
        public Item getBucket() { return Items.AIR; }
    });
    /** Still water only: the stand-in does not flow fluids. */
    public static final FlowingFluid WATER = register("water", new FlowingFluid() {
        @Override
        public Fluid getSource() { return this; }

        @Override
        public Fluid getFlowing() { return this; }

        @Override
        public Item getBucket() { return Items.WATER_BUCKET; }
    });

    static {
        FluidTags.WATER.bind(WATER);
    }

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), fluid);
    }
}
