// Stand-in for Sable (an absent mod): the pose of a sub-level in the world.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

public interface Pose3dc {
    Vec3 transformPositionInverse(Vec3 global);
}
