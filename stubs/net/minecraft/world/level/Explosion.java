// Stand-in for Minecraft: an explosion that happened, with the blocks it removed.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Entity source;
    private final Vec3 center;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Entity source, double x, double y, double z) {
        this.source = source;
        this.center = new Vec3(x, y, z);
    }

    public Vec3 center() { return center; }

    public Entity getDirectSourceEntity() { return source; }

    public List<BlockPos> getToBlow() { return toBlow; }
}
