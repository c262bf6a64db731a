// Stand-in for Minecraft: a named tag of a registry; its members are bound in memory (no data packs).
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /**
     * In the game, members sit on registry holders, not in a map.
     */
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Adds values to this tag (what a data pack's tag file does in the game). */
    @SafeVarargs
    public final TagKey<T> bind(T... values) {
        Set<Object> set = MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet());
        for (T v : values) set.add(v);
        return this;
    }

    public boolean contains(T value) {
        Set<Object> set = MEMBERS.get(this);
        return set != null && set.contains(value);
    }
}
