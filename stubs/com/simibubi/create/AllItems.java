// Stand-in for Create: the wrench, tagged c:tools/wrench as Create's data does.
package com.simibubi.create;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class AllItems {
    /**
     * A plain Item here, without the on-use behaviour of Create's wrench.
     */
    public static final Item WRENCH = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("create", "wrench"), new Item(new Item.Properties().stacksTo(1)));

    static {
        TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "tools/wrench")).bind(WRENCH);
    }
}
