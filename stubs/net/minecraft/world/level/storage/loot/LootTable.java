// Stand-in for Minecraft: a loot table (only named by key; the stand-in loads none).
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
