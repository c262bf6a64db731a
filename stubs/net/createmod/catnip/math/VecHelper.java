// Stand-in for catnip: vector helpers.
package net.createmod.catnip.math;

import net.minecraft.world.phys.Vec3;

public class VecHelper {
    /** A point given in sixteenths of a block. */
    public static Vec3 voxelSpace(double x, double y, double z) {
        return new Vec3(x, y, z).scale(1 / 16d);
    }
}
