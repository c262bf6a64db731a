/*
 * Registers the mod's fluids with NeoForge in two deferred registers, one for fluid types and one
 * for fluids, and builds each one through a single factory that returns the holders as an Entry.
 * Each call registers a type with its physical values and client textures, then a source fluid
 * named name and a flowing fluid named flowing_name. The properties of each fluid point back at
 * both fluids and at a bucket item that is looked up by name. The static fields hold holders whose
 * values appear only when the registries fire, and isRadioactive resolves them at call time to
 * compare identities.
 */
package com.example.goingnuclear.registry;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Fluids: the enrichment chain, the RBMK's primary loop and the fuel cycle.
 * Each fluid gets a FluidType + source + flowing fluid triple.
 *
 * <p>{@link #isRadioactive} lists the fluids that count as radioactive: the
 * uranyl nitrates, both primary coolants and the fuel-cycle fluids. Nitric
 * acid, steam, exhaust steam and hot liquid are clean.
 */
public class ModFluids {
    /**
     * Both registers must stay declared above the Entry constants. Static fields initialise top to
     * bottom, so fluid() would otherwise meet a null register.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(
            NeoForgeRegistries.Keys.FLUID_TYPES, "goingnuclear");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "goingnuclear");

    /**
     * Groups the three holders that fluid() produces for one fluid, so other code keeps a single
     * handle per fluid.
     */
    public record Entry(DeferredHolder<FluidType, FluidType> type,
                        DeferredHolder<Fluid, BaseFlowingFluid.Source> source,
                        DeferredHolder<Fluid, BaseFlowingFluid.Flowing> flowing) {
        /**
         * Resolves to the source fluid, not the flowing one. isRadioactive compares against this
         * source, and bucket items in ModItems are built from it.
         */
        public Fluid get() { return source.get(); }
    }

    /**
     * Builds an id in the mod namespace, used both for texture paths and for the bucket item
     * lookup.
     */
    private static ResourceLocation tex(String path) {
        return ResourceLocation.fromNamespaceAndPath("goingnuclear", path);
    }

    /**
     * Density, viscosity, temperature and light go straight into FluidType.Properties. Density
     * also decides drowning: steam's -100 gives canDrown false, while nitric acid's 1500 gives
     * true. The name fixes the description key, both texture paths, both fluid ids and the bucket
     * id that is looked up.
     */
    private static Entry fluid(String name, int density, int viscosity, int temp, int light) {
        DeferredHolder<FluidType, FluidType> type = FLUID_TYPES.register(name, () -> new FluidType(FluidType.Properties.create()
                .descriptionId("fluid_type." + "goingnuclear" + "." + name)
                .density(density).viscosity(viscosity).temperature(temp)
                .lightLevel(light)
                .canSwim(false).canDrown(density > 0)
                .canPushEntity(false).canExtinguish(false)) {
            @Override
            public void initializeClient(Consumer<IClientFluidTypeExtensions> cons) {
                cons.accept(new IClientFluidTypeExtensions() {
                    // Textures follow a fixed pattern, so the asset files must use these names;
                    // for example, the name steam gives goingnuclear:block/steam_still and
                    // goingnuclear:block/steam_flow.
                    @Override public ResourceLocation getStillTexture() { return tex("block/" + name + "_still"); }
                    @Override public ResourceLocation getFlowingTexture() { return tex("block/" + name + "_flow"); }
                });
            }
        });
        // self-referencing triple via arrays so each lambda can see its twin
        @SuppressWarnings("unchecked")
        DeferredHolder<Fluid, BaseFlowingFluid.Source>[] src = new DeferredHolder[1];
        @SuppressWarnings("unchecked")
        DeferredHolder<Fluid, BaseFlowingFluid.Flowing>[] fl = new DeferredHolder[1];
        // The bucket (registered later by ModItems as name_bucket) is looked up when asked for, so
        // NeoForge's bucket handler can fill an empty bucket with this fluid.
        Supplier<Item> bucket =
                () -> BuiltInRegistries.ITEM.get(tex(name + "_bucket"));
        // The suppliers run only when the fluid registry fires. By then both register calls here
        // have filled src[0] and fl[0], so each Properties gets two non-null holders even though
        // this lambda is created before fl[0] is assigned.
        src[0] = FLUIDS.register(name, () -> new BaseFlowingFluid.Source(
                new BaseFlowingFluid.Properties(type, src[0], fl[0]).bucket(bucket)));
        fl[0] = FLUIDS.register("flowing_" + name, () -> new BaseFlowingFluid.Flowing(
                new BaseFlowingFluid.Properties(type, src[0], fl[0]).bucket(bucket)));
        return new Entry(type, src[0], fl[0]);
    }

    // enrichment chain
    public static final Entry NITRIC_ACID = fluid("nitric_acid", 1500, 1200, 300, 0);
    public static final Entry URANYL_NITRATE = fluid("uranyl_nitrate", 2400, 1800, 300, 6);
    public static final Entry ENRICHED_URANYL_NITRATE = fluid("enriched_uranyl_nitrate", 2400, 1800, 300, 9);
    public static final Entry DEPLETED_URANYL_NITRATE = fluid("depleted_uranyl_nitrate", 2400, 1800, 300, 2);

    // RBMK primary loop
    public static final Entry PRIMARY_COOLANT_HOT = fluid("primary_coolant_hot", 900, 400, 580, 4);
    public static final Entry PRIMARY_COOLANT_COLD = fluid("primary_coolant_cold", 1000, 1000, 330, 3);
    /**
     * Only steam and exhaust steam get negative densities, so under the density > 0 rule they are
     * the two fluids that cannot drown.
     */
    public static final Entry STEAM = fluid("steam", -100, 100, 400, 0);
    public static final Entry EXHAUST_STEAM = fluid("exhaust_steam", -50, 100, 370, 0);
    public static final Entry HOT_LIQUID = fluid("hot_liquid", 1100, 700, 700, 12);

    // fuel cycle: spent fuel and its reprocessed products
    public static final Entry SPENT_FUEL_SOLUTION = fluid("spent_fuel_solution", 2600, 2000, 340, 12);
    public static final Entry PLUTONIUM_NITRATE = fluid("plutonium_nitrate", 2700, 1900, 310, 4);
    public static final Entry MOX_SOLUTION = fluid("mox_solution", 2500, 1800, 300, 8);
    public static final Entry HIGH_LEVEL_WASTE = fluid("high_level_waste", 2800, 2600, 360, 10);

    /**
     * Compares by reference against the source fluid of each listed entry, so only those nine
     * source instances return true. A Flowing instance of the same fluid does not match.
     */
    public static boolean isRadioactive(Fluid f) {
        return f == URANYL_NITRATE.get() || f == ENRICHED_URANYL_NITRATE.get()
                || f == DEPLETED_URANYL_NITRATE.get()
                || f == PRIMARY_COOLANT_HOT.get() || f == PRIMARY_COOLANT_COLD.get()
                || f == SPENT_FUEL_SOLUTION.get() || f == PLUTONIUM_NITRATE.get()
                || f == MOX_SOLUTION.get() || f == HIGH_LEVEL_WASTE.get();
    }
}
