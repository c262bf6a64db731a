// Stand-in for Minecraft: a point in the world (Vec3 is one).
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
