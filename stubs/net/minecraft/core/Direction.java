// Stand-in for Minecraft: the six block faces, their axes and the horizontal plane.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int dx, dy, dz;

    Direction(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int getStepX() { return dx; }
    public int getStepY() { return dy; }
    public int getStepZ() { return dz; }

    public Axis getAxis() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }

    public AxisDirection getAxisDirection() { return dx + dy + dz > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE; }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }

    public int get2DDataValue() {
        return switch (this) { case SOUTH -> 0; case WEST -> 1; case NORTH -> 2; case EAST -> 3; default -> -1; };
    }

    /**
     * For UP and DOWN this gives -90. The game masks the value with 3 first and gives 270.
     */
    public float toYRot() { return get2DDataValue() * 90f; }

    public static Direction from2DDataValue(int v) {
        // A negative value wraps by floorMod, so -1 gives EAST. The game takes the absolute value
        // of the remainder, so -1 gives WEST there.
        return new Direction[]{SOUTH, WEST, NORTH, EAST}[Math.floorMod(v, 4)];
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection d) {
        for (Direction dir : values()) if (dir.getAxis() == axis && dir.getAxisDirection() == d) return dir;
        throw new IllegalArgumentException(axis + " " + d);
    }

    public static Direction getRandom(RandomSource r) { return values()[r.nextInt(6)]; }

    @Override
    public String getSerializedName() { return name().toLowerCase(); }

    public enum AxisDirection { POSITIVE, NEGATIVE }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public boolean isVertical() { return this == Y; }
        public boolean isHorizontal() { return this != Y; }

        @Override
        public String getSerializedName() { return name().toLowerCase(); }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final List<Direction> faces;

        Plane(Direction... faces) { this.faces = List.of(faces); }

        public Direction getRandomDirection(RandomSource r) { return faces.get(r.nextInt(faces.size())); }

        @Override
        public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
