package com.example.goingnuclear.machine;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Block shapes built from boxes in pixels, and turned to a horizontal facing. */
public final class ShapeUtil {
    private ShapeUtil() {}

    /** The union of boxes given as {x1, y1, z1, x2, y2, z2} in pixels (0..16), as in Block.box. */
    public static VoxelShape union(double[]... boxes) {
        VoxelShape shape = Shapes.empty();
        for (double[] b : boxes)
            shape = Shapes.or(shape, Block.box(b[0], b[1], b[2], b[3], b[4], b[5]));
        return shape;
    }

    /** Turns a shape modelled facing NORTH to the given horizontal facing, clockwise seen from above. */
    public static VoxelShape facing(VoxelShape shape, Direction facing) {
        // NORTH and the vertical directions are not turned.
        int turns = switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
        VoxelShape out = Shapes.empty();
        // The boxes come back in block units 0..1, not pixels, which is why the turn uses 1 - z.
        for (AABB b : shape.toAabbs()) {
            double x1 = b.minX, z1 = b.minZ, x2 = b.maxX, z2 = b.maxZ;
            // One quarter turn moves (x, z) to (1 - z, x): north (z = 0) becomes east (x = 1).
            for (int i = 0; i < turns; i++) {
                // Example: a north strip x 0..1, z 0..0.25 becomes x 0.75..1, z 0..1, the east
                // strip. Min and max swap so each new min stays below its max.
                double nx1 = 1 - z2, nx2 = 1 - z1;
                z1 = x1;
                z2 = x2;
                x1 = nx1;
                x2 = nx2;
            }
            out = Shapes.or(out, Shapes.box(x1, b.minY, z1, x2, b.maxY, z2));
        }
        return out;
    }
}
