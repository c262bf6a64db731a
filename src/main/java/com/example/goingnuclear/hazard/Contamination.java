package com.example.goingnuclear.hazard;

import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Drops patches of contamination blocks around a spill point. */
public final class Contamination {
    private Contamination() {}

    /** One patch per 125 mB spilled, at most 28. */
    public static void spill(ServerLevel lvl, BlockPos centre, int amountMb) {
        // Amounts under 125 mB make no patch, since 125 mB is one patch.
        if (amountMb < 125) return; // trace amount
        RandomSource rnd = lvl.random;
        int patches = Math.min(28, amountMb / 125);
        // The scatter radius grows with the patch count: 28 patches give radius 2 + 4 = 6, a 13 by
        // 13 area.
        int radius = 2 + patches / 6;
        BlockState hazard = ModBlocks.CONTAMINATION.get().defaultBlockState();
        for (int i = 0; i < patches; i++) {
            int dx = rnd.nextInt(radius * 2 + 1) - radius;
            int dz = rnd.nextInt(radius * 2 + 1) - radius;
            // settle onto the first solid surface within a couple of blocks either way
            for (int dy = 2; dy >= -4; dy--) {
                BlockPos at = centre.offset(dx, dy, dz);
                if (lvl.getBlockState(at).isAir()
                        && lvl.getBlockState(at.below()).isFaceSturdy(lvl, at.below(), Direction.UP)) {
                    // Flag 3 updates neighbours and sends the change to clients, so adjacent
                    // patches reconnect.
                    lvl.setBlock(at, hazard, Block.UPDATE_ALL);
                    break;
                }
            }
        }
    }
}
