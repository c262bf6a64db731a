// Stand-in for Minecraft: which arm of a humanoid.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT
}
