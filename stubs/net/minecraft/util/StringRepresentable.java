// Stand-in for Minecraft: a value with a lower-case name (enum block-state properties).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
