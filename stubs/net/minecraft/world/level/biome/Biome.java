// Stand-in for Minecraft: a biome (only named by key; biomes come from data packs, which the stand-in does not load).
package net.minecraft.world.level.biome;

public class Biome {
}
