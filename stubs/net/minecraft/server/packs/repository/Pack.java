// Stand-in for Minecraft: a resource or data pack; only its place in the pack list is named by the mod.
package net.minecraft.server.packs.repository;

public class Pack {
    public enum Position { TOP, BOTTOM }
}
