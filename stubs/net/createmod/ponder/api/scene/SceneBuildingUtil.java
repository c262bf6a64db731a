// Stand-in for Ponder: helpers that pick positions, vectors and selections in a scene.
package net.createmod.ponder.api.scene;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    private final PositionUtil grid = new PositionUtil();
    private final VectorUtil vector = new VectorUtil();
    private final SelectionUtil select = new SelectionUtil();

    public PositionUtil grid() { return grid; }

    public VectorUtil vector() { return vector; }

    public SelectionUtil select() { return select; }

    public static class PositionUtil {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }

    public static class VectorUtil {
        public Vec3 centerOf(int x, int y, int z) {
            return Vec3.atCenterOf(new BlockPos(x, y, z));
        }

        /** The middle of the given face of the block. */
        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return Vec3.atCenterOf(pos).add(face.getStepX() * .5, face.getStepY() * .5, face.getStepZ() * .5);
        }
    }

    public static class SelectionUtil {
        public Selection position(int x, int y, int z) {
            return fromTo(x, y, z, x, y, z);
        }

        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            Set<BlockPos> s = new LinkedHashSet<>();
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
                for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                    for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                        s.add(new BlockPos(x, y, z));
            return new Selection(s);
        }
    }
}
