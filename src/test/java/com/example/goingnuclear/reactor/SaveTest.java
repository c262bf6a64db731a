package com.example.goingnuclear.reactor;

import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

import static com.example.goingnuclear.reactor.Plant.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 12: the controller and its simulation are saved and loaded with the chunk, and go on where they were. */
class SaveTest {
    @Test
    void aRunningReactorGoesOnAfterItsChunkReloads() throws ReflectiveOperationException {
        BlockPos o = site();
        ReactorControllerBlockEntity c = ScramTest.fuelled(o);
        // Rods at 10, then up to 4000 ticks for the power to pass 0.01.
        c.getBehaviour(ScrollValueBehaviour.TYPE).setValue(10);
        for (int i = 0; i < 4000 && c.snapshot().power() < 0.01f; i++) ticks(1);
        // The relief valve, opened a moment by the desk's action, leaves steam in the steam tank.
        c.toggleManualValve();
        ticks(10);
        c.toggleManualValve();
        ticks(10);
        int steam = c.steam.getFluidAmount();
        assertTrue(steam > 0);
        // A timed burst, ARGUS's 40 steps with the valve open, is still running when the chunk unloads.
        c.toggleManualValve();
        // The private field is set directly to a 40-step burst with the valve open.
        var burst = ReactorControllerBlockEntity.class.getDeclaredField("valveBurst");
        burst.setAccessible(true);
        burst.setInt(c, 40);
        ReactorSnapshot before = c.snapshot();
        assertTrue(before.power() >= 0.01f, before.toString());

        // Block x and z shifted by 4 give the chunk's coordinates.
        ChunkPos chunk = new ChunkPos(c.getBlockPos().getX() >> 4, c.getBlockPos().getZ() >> 4);
        HOST.overworld.unloadChunk(chunk);
        assertNull(HOST.overworld.getBlockEntity(c.getBlockPos()));
        // Twenty ticks pass while no controller exists in the world.
        ticks(20);
        HOST.overworld.loadChunk(chunk);
        ReactorControllerBlockEntity back = (ReactorControllerBlockEntity) HOST.overworld.getBlockEntity(c.getBlockPos());
        assertNotSame(c, back);
        ReactorSnapshot loaded = back.snapshot();
        assertEquals(before.insertion(), loaded.insertion());
        assertEquals(before.fuel(), loaded.fuel());
        assertEquals(before.coolant(), loaded.coolant());
        assertEquals(steam, back.steam.getFluidAmount());
        assertEquals(before.temperature(), loaded.temperature(), 0.01f);
        // Power must match within 1% of its own value.
        assertEquals(before.power(), loaded.power(), before.power() * 0.01f);
        assertEquals(10, back.getBehaviour(ScrollValueBehaviour.TYPE).getValue());
        // After 100 ticks the burst still holds the valve open; after another 100 it has ended.
        ticks(100);
        ReactorSnapshot after = back.snapshot();
        assertTrue(after.assembled() && after.power() > before.power(), "goes on rising: " + after);
        assertTrue(after.manualValve());
        ticks(100);
        assertFalse(back.snapshot().manualValve(), "the burst runs out after the reload");
        // Scrammed so the running reactor does not disturb later tests.
        back.remoteScram();
        clear(o, 3, 4, 3);
    }
}
