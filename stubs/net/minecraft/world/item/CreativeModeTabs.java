// Stand-in for Minecraft: the keys of the vanilla creative tabs.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> INGREDIENTS =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("ingredients"));

    // The vanilla tab that mods add to: empty here, as the stand-in has few vanilla items.
    static {
        // Minecraft registers every vanilla tab; here only this one.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, INGREDIENTS.location(), CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.ingredients")).displayItems((params, out) -> { }).build());
    }

    /** Registers the vanilla tabs; BuiltInRegistries calls it once the tab registry exists. */
    public static void bootstrap() {
    }
}
