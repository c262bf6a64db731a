// Stand-in for Minecraft: the structure starts of a level (none are kept by the stand-in).
package net.minecraft.world.level;

public class StructureManager {
}
