// Stand-in for Sable (an absent mod): the companion API; there is no instance since Sable is never loaded.
package dev.ryanhcode.sable.companion;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface SableCompanion {
    SableCompanion INSTANCE = null;

    Vec3 projectOutOfSubLevel(Level level, Vec3 pos);

    @Nullable
    SubLevelAccess getContaining(Level level, BlockPos pos);

    double distanceSquaredWithSubLevels(Level level, Vec3 a, Vec3 b);
}
