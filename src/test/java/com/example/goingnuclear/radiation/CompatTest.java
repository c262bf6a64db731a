/*
 * Checks the fallbacks while NewAgeHeat reports itself unavailable: a heat port receives no heat.
 * Every SableCompat conversion, for both a Vec3 and a BlockPos, returns its input unchanged.
 * distSqr matches plain squared distance.
 */
package com.example.goingnuclear.radiation;

import com.example.goingnuclear.compat.NewAgeHeat;
import com.example.goingnuclear.compat.SableCompat;
import com.example.goingnuclear.hazard.Bench;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Without Create: New Age and Sable loaded, heat ports give nothing and positions stay where they are. */
class CompatTest {
    @Test
    void absentModsLeaveHeatAndPositionsAlone() {
        ServerLevel level = Bench.HOST.overworld;
        BlockPos pos = new BlockPos(6900, 0, 300);
        // A real heat port block entity is needed, so give() is called on an actual port.
        Bench.HOST.place(pos, com.example.goingnuclear.registry.ModBlocks.HEAT_PORT.get());
        assertFalse(NewAgeHeat.available());
        // Offering 100 at 0.8 must transfer 0.
        assertEquals(0f, NewAgeHeat.give(level.getBlockEntity(pos), 100f, 0.8f));
        Vec3 v = new Vec3(6900.5, 3.25, 300.5);
        assertEquals(v, SableCompat.global(level, v));
        assertEquals(pos, SableCompat.global(level, pos));
        assertEquals(v, SableCompat.toLocal(level, pos, v));
        // distSqr must equal Vec3's own squared distance to the origin.
        assertEquals(v.distanceToSqr(Vec3.ZERO), SableCompat.distSqr(level, v, Vec3.ZERO));
    }
}
