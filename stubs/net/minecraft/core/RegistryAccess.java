// Stand-in for Minecraft: the registries of a running game (the built-in ones; data-pack ones start empty).
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceLocation, Registry<?>> dataPack = new HashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<E> builtIn = (Registry<E>) BuiltInRegistries.REGISTRY.get(key.location());
        if (builtIn != null) return builtIn;
        // An unknown key gets a new empty registry here, where the game's method throws.
        return (Registry<E>) dataPack.computeIfAbsent(key.location(), k -> new Registry<>((ResourceKey<Registry<E>>) key, null));
    }
}
