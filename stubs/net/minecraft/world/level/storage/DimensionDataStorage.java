// Stand-in for Minecraft: the saved data of one level, by name; saving writes each dirty one's tag.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** What was last saved, by name: loaded from here when the data is first asked for. */
    private final Map<String, CompoundTag> saved = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) { this.registries = registries; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData d = cache.get(name);
        if (d == null && saved.containsKey(name)) {
            // Ignores the factory's DataFixTypes, where Minecraft first updates the saved tag
            // through the data fixer for that type.
            d = factory.deserializer().apply(saved.get(name).getCompound("data"), registries);
            cache.put(name, d);
        }
        return (T) d;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T d = get(factory, name);
        if (d == null) {
            d = factory.constructor().get();
            set(name, d);
        }
        return d;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Saves every dirty data as {"data": tag} under its name, and marks it clean. */
    public Map<String, CompoundTag> save() {
        cache.forEach((name, d) -> {
            if (d.isDirty()) {
                CompoundTag t = new CompoundTag();
                t.put("data", d.save(new CompoundTag(), registries));
                saved.put(name, t);
                d.setDirty(false);
            }
        });
        return saved;
    }
}
