// Stand-in for Minecraft: a mirror across the X or Z axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction d) {
        return switch (this) {
            case LEFT_RIGHT -> d.getAxis() == Direction.Axis.Z ? d.getOpposite() : d;
            case FRONT_BACK -> d.getAxis() == Direction.Axis.X ? d.getOpposite() : d;
            case NONE -> d;
        };
    }

    /** The rotation that maps {@code d} to its mirror image. */
    public Rotation getRotation(Direction d) { return mirror(d) == d ? Rotation.NONE : Rotation.CLOCKWISE_180; }
}
