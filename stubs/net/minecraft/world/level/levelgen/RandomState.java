// Stand-in for Minecraft: the noise state of a generator (the flat stand-in needs none).
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
