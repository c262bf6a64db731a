/*
 * Drives the reactor explosion, the steam and hydrogen blasts and the resonance cascade in the
 * shared host's overworld, each test in its own patch between x 5400 and 5800. Outcomes are read
 * by counting blocks in boxes, by reading the client flash overlay's drawn alpha, and by polling
 * entities tick by tick. Timing is set by ticking the host a fixed number of times. A flash can
 * still be showing on the client from an earlier test, so tests that read the overlay cut it short
 * first. Each test clears the entities and fallout it leaves, and the player is restored after
 * every test.
 */
package com.example.goingnuclear.hazard;

import com.example.goingnuclear.client.FlashOverlay;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.world.Fallout;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The ARCADE reactor explosion, the resonance cascade and the flash they send. */
class DisasterTest {
    /**
     * The one overworld all test classes share, so blocks set here stay for later tests; each test
     * keeps to its own coordinates.
     */
    private final ServerLevel level = Bench.HOST.overworld;

    @AfterEach
    void restore() {
        // Sends the player back to where it stood before Bench.player first moved it and empties
        // it, even when an assertion failed.
        Bench.restore();
    }

    /** The flash overlay's alpha at the screen's corner, as the client draws it now. */
    private static int flashAlpha() {
        // Draws the overlay onto a fresh 16x16 canvas and reads its top-left pixel; the unsigned
        // shift by 24 keeps only the ARGB alpha byte, so the result runs 0..255, with 0 when no
        // flash is drawn.
        GuiGraphics g = new GuiGraphics(16, 16);
        FlashOverlay.render(g, DeltaTracker.ZERO);
        return g.image().getRGB(0, 0) >>> 24;
    }

    /** Cuts a showing flash short (a full-strength one-tick flash replaces it), then turns the player away. */
    private void endFlash(ServerPlayer p) {
        // Bench.player leaves the player at yaw 0, facing +Z, so a source at z + 1 sits straight
        // ahead and the flash reaches it.
        Flash.send(level, p.getX(), p.getEyeY(), p.getZ() + 1, 10, 1, 1f);
        // One tick lets the replacement flash reach the client before the player turns.
        Bench.ticks(1);
        // Yaw 180 faces -Z, so a source at z + 1 is now behind the player.
        p.moveTo(p.getX(), p.getY(), p.getZ(), 180, 0);
    }

    private int count(AABB box, net.minecraft.world.level.block.Block block) {
        int n = 0;
        // Counts every position between the box corners with both ends included, so a box from
        // 5598 to 5602 spans 5 blocks on each axis, 125 in all.
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ)))
            if (level.getBlockState(p).is(block)) n++;
        return n;
    }

    @Test
    void flashReachesOnlyPlayersFacingIt() throws InterruptedException {
        ServerPlayer p = Bench.player(new BlockPos(5400, 0, 300));
        // A flash that another test left showing is cut short, and runs out on the wall clock.
        endFlash(p);
        // A real-time pause so the cut-short flash has run out on the client's wall clock before
        // alpha is read.
        Thread.sleep(60);
        // Calling Bench.player again sets yaw back to 0, which undoes the turn endFlash made.
        p = Bench.player(new BlockPos(5400, 0, 300));
        // 40 blocks toward -Z is behind a player facing +Z, so the overlay must stay at 0.
        Flash.send(level, p.getX(), p.getEyeY(), p.getZ() - 40, 100, 20, 1f);
        Bench.ticks(1);
        assertEquals(0, flashAlpha(), "behind the player");
        // The same flash 40 blocks ahead must draw with alpha above 150 of 255.
        Flash.send(level, p.getX(), p.getEyeY(), p.getZ() + 40, 100, 20, 1f);
        Bench.ticks(1);
        assertTrue(flashAlpha() > 150);
        // Leaves no flash showing for the tests that follow.
        endFlash(p);
    }

    @Test
    void hydrogenBlastFlingsTheShellUnlessContainedAndSteamBreaksNothing() {
        // A 5x5x5 shell of 125 casing blocks; the AABB has the same corners, so count covers
        // exactly those positions.
        BlockPos min = new BlockPos(5400, 0, 400), max = new BlockPos(5404, 4, 404);
        AABB box = new AABB(5400, 0, 400, 5404, 4, 404);
        for (BlockPos q : BlockPos.betweenClosed(min, max)) level.setBlock(q, ModBlocks.REACTOR_CASING.get().defaultBlockState(), 3);
        // The steam explosion runs first, and the 125 count after the contained blast shows
        // neither one broke any casing.
        Blasts.steamExplosion(level, 5402.5, 2.5, 402.5, 4f, false);
        // Only the boolean and the blast height differ between this contained call and the
        // flinging one below; both get the shell corners.
        Blasts.hydrogenBlast(level, 5402.5, 2.5, 402.5, 3f, true, min, max);
        assertEquals(125, count(box, ModBlocks.REACTOR_CASING.get()));
        Blasts.hydrogenBlast(level, 5402.5, 4.5, 402.5, 3f, false, min, max);
        assertTrue(level.getEntitiesOfClass(FallingBlockEntity.class, box.inflate(2)).size() > 0);
        // At least 18 of the 125 casing blocks must be gone, and the falling block entities above
        // show they were flung rather than deleted.
        assertTrue(count(box, ModBlocks.REACTOR_CASING.get()) <= 125 - 18);
        // Inflated by 40 so flung blocks that came down well outside the shell are removed too.
        Bench.clearEntities(box.inflate(40));
    }

    @Test
    void arcadeExplosionRunsToItsFinaleAndLeavesRuinsAndFallout() {
        BlockPos site = new BlockPos(5600, 2, 300);
        AABB box = new AABB(5598, 1, 298, 5602, 5, 302);
        for (BlockPos q : BlockPos.betweenClosed(new BlockPos(5598, 1, 298), new BlockPos(5602, 5, 302)))
            level.setBlock(q, ModBlocks.REACTOR_CASING.get().defaultBlockState(), 3);
        // Standing 60 blocks short of the site in z and facing +Z at yaw 0, so the site lies ahead
        // and its flash reaches the player.
        ServerPlayer p = Bench.player(new BlockPos(5600, 0, 240));
        ReactorExplosion.start(level, site, new BlockPos(5598, 1, 298), new BlockPos(5602, 5, 302), false, false);

        Bench.ticks(1);
        assertTrue(flashAlpha() > 0, "the player faces the site");
        endFlash(p);
        // 20 ticks since the start in all.
        Bench.ticks(19);
        // Integer arithmetic makes 125 * 3 / 4 equal 93, so fewer than 93 of the 125 casing blocks
        // may remain.
        assertTrue(count(box, ModBlocks.REACTOR_CASING.get()) < 125 * 3 / 4, "about half the reactor is flung");
        assertTrue(Fallout.get(level).at(site.getX(), site.getZ()) > 0);

        // Aftershocks crater the ground around the site until the finale.
        AABB ground = new AABB(5582, -4, 282, 5618, -1, 318);
        // Brings the total to 140 ticks; the air count taken next is the baseline.
        Bench.ticks(140 - 20);
        // The ground box is 37 by 4 by 37 blocks under the site, so its air count grows only as
        // craters open.
        int before = count(ground, Blocks.AIR);
        // Total 1299 ticks; the air count must have grown since tick 140.
        Bench.ticks(1299 - 140);
        assertTrue(count(ground, Blocks.AIR) > before);
        // Total 1312 ticks, when corium in either form must lie in the pit under the site.
        Bench.ticks(13);
        AABB pit = new AABB(5597, -6, 297, 5603, 2, 303);
        assertTrue(count(pit, ModBlocks.COOLED_CORIUM.get()) + count(pit, ModBlocks.CORIUM.get()) > 0, "the pit");
        // Ticks on to 2400 in all before clearing, so the cleanup below comes after the whole run
        // this test follows.
        Bench.ticks(2400 - 1312);
        // Removes the fallout this explosion left within 400 blocks of the site, so tests that
        // read fallout elsewhere start from zero.
        Fallout.get(level).clearAround(site.getX(), site.getZ(), 400);
        Bench.clearEntities(new AABB(site).inflate(200));
    }

    @Test
    void resonanceCascadeOpensRiftsThatLiftBlocksAndLeaveScars() {
        BlockPos c = new BlockPos(5800, 0, 300);
        // The player stands 30 blocks toward -Z from the centre and is then turned to yaw 180,
        // facing away from it.
        ServerPlayer p = Bench.player(c.offset(0, 0, -30));
        p.moveTo(p.getX(), p.getY(), p.getZ(), 180, 0);
        ResonanceCascade.start(level, c);
        // Checked with no ticks run, so start itself must grant the advancement, even to a player
        // facing away.
        assertTrue(Bench.awarded(p, "resonance_cascade"));
        AABB around = new AABB(c).inflate(70, 40, 70);
        boolean struck = false, lifted = false, heldTooLong = false;
        // Each flag only goes from false to true through |=, so one sighting in any of the 4800
        // ticks is enough.
        for (int t = 0; t < 4800; t++) { // a lift can rise slowly: watch them all, not the first few
            Bench.ticks(1);
            struck |= !level.getEntitiesOfClass(LightningBolt.class, around).isEmpty();
            lifted |= level.getEntitiesOfClass(FallingBlockEntity.class, around, e -> e.getY() > 1.5).size() > 0;
            // A lifted block is held at most 199 ticks, also when the last rift closes meanwhile.
            heldTooLong |= !level.getEntitiesOfClass(FallingBlockEntity.class, around, e -> e.isNoGravity() && e.time > 210).isEmpty();
        }
        assertTrue(struck && lifted);
        assertFalse(heldTooLong);
        // Scars are looked for in a 141 by 141 block area, from 3 below to 2 above the centre's
        // level.
        AABB ground = new AABB(c.getX() - 70, -3, c.getZ() - 70, c.getX() + 70, 2, c.getZ() + 70);
        assertTrue(count(ground, Blocks.END_STONE) + count(ground, Blocks.OBSIDIAN) > 0);
        Bench.clearEntities(around);
    }
}
