package com.example.goingnuclear.client;

import com.example.goingnuclear.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The scanner's fallout map: the grid around the player with the release site, refreshed while open. */
class FalloutMapScreenTest extends Rig.Kept {
    private static final int RED = 0xFFFF3A2A;

    @Test
    void scannerMapShowsTheReleaseAndFollowsThePlayer() {
        var p = Rig.HOST.player;
        BlockPos site = Rig.ground(7310, 7310);
        p.setPos(site.getX() + 0.5, site.getY(), site.getZ() + 0.5);
        Rig.HOST.command("/nuclearfallout");
        // The player stands 100 blocks east of the release.
        p.setPos(site.getX() + 100.5, site.getY(), site.getZ() + 0.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RADIATION_SCANNER.get()));
        Rig.HOST.use();
        assertInstanceOf(FalloutMapScreen.class, Minecraft.getInstance().screen);
        // 4 px a cell, the grid's corner at 140, 39: the site's cell is 5 cells left of the player's.
        assertEquals(RED, Rig.frame(0, 0, "fallout_map").image().getRGB(140 + 20 * 4 + 2, 39 + 25 * 4 + 2));
        assertTrue(Rig.frame(0, 0, null).texts().stream().anyMatch(t -> t.startsWith("Peak") && !t.contains(" 0.0")));
        // Walking 100 blocks further east, the next refresh (every 2 s) redraws it 5 cells further left.
        p.setPos(site.getX() + 200.5, site.getY(), site.getZ() + 0.5);
        // 40 ticks is 2 s at 20 ticks a second: one refresh.
        Rig.ticks(40);
        // 200 blocks is 10 cells, so the site moves to cell 15: x = 140 + 60 + 2 = 202.
        assertEquals(RED, Rig.frame(0, 0, null).image().getRGB(140 + 15 * 4 + 2, 39 + 25 * 4 + 2));
        Minecraft.getInstance().screen.onClose();
    }
}
