// Stand-in for Minecraft: access to registries, passed along when saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    /**
     * Empty here, unlike the game's provider, which offers registry lookups.
     */
    interface Provider {
    }
}
