package com.example.goingnuclear.client;

import com.example.goingnuclear.hazard.Flash;
import com.example.goingnuclear.item.GeigerCounterItem;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The HUD layers: the radiation panel and Geiger clicks follow the dose rate; a flash whites out the screen. */
class HudTest extends Rig.Kept {
    @Test
    void radiationPanelAndClicksFollowTheDoseRate() {
        var p = Rig.HOST.player;
        BlockPos at = Rig.ground(7900, 7100);
        p.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // Clears any dose left from earlier tests, so the panel starts hidden.
        Rig.undose();
        assertTrue(Rig.frame(0, 0, null).texts().isEmpty(), "a clean player sees no panel");
        Rig.HOST.command("/nuclearfallout");
        // The finally block empties the client hand again even when an assertion fails.
        try {
            // Gives the ambient rate time to sync to the client attachment.
            Rig.ticks(40);
            var local = Minecraft.getInstance().player;
            float ambient = local.getData(RadiationAttachments.AMBIENT_USV.get());
            // The message shows both sides so a sync failure can be told from a zero rate.
            assertTrue(ambient > 0.05f, () -> ambient + " on the client, " + p.getData(RadiationAttachments.AMBIENT_USV.get()) + " on the server");
            List<String> hud = Rig.frame(0, 0, "hud").texts();
            assertTrue(hud.stream().anyMatch(t -> t.contains(GeigerCounterItem.format(ambient))), hud::toString);

            // Volumes are read while no counter is held.
            List<Float> pocket = clickVolumes(40);
            assertFalse(pocket.isEmpty());
            assertTrue(pocket.stream().allMatch(v -> v < 0.3f), pocket::toString);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GEIGER_COUNTER.get()));
            // Set on both sides so neither keeps the empty hand.
            local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GEIGER_COUNTER.get()));
            List<Float> held = clickVolumes(40);
            assertFalse(held.isEmpty());
            assertTrue(held.stream().allMatch(v -> v >= 0.9f), held::toString);
        } finally {
            Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    @Test
    void flashWhitesOutTheScreenThenFades() throws Exception {
        var p = Rig.HOST.player;
        BlockPos at = Rig.ground(7900, 7900);
        p.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        Rig.undose();
        // A flash from elsewhere in the run may still be fading: it is let go first (flashes last at most 5 s).
        for (int i = 0; i < 60 && Rig.frame(0, 0, null).image().getRGB(240, 135) != 0; i++) Thread.sleep(100);
        // A blast five blocks ahead of the player's eyes.
        var blast = p.getEyePosition().add(p.getLookAngle().scale(5));
        Flash.send(Rig.HOST.overworld, blast.x, blast.y, blast.z, 64, 20, 1f);
        int rgb = Rig.frame(0, 0, null).image().getRGB(240, 135);
        // Wall-clock timed: some of the second may have passed, so only "clearly showing" is asked.
        assertTrue((rgb & 0xFFFF00) == 0xFFFF00 && (rgb >>> 24) > 0x20, Integer.toHexString(rgb));
        // After 1.1 s the centre pixel must be fully clear again.
        Thread.sleep(1100);
        assertEquals(0, Rig.frame(0, 0, null).image().getRGB(240, 135));
    }

    /** The volumes of the Geiger clicks heard over n ticks. */
    private static List<Float> clickVolumes(int n) {
        List<SoundInstance> heard = Minecraft.getInstance().getSoundManager().played();
        // played() keeps growing, so only entries after this index are counted.
        int from = heard.size();
        Rig.ticks(n);
        return heard.subList(from, heard.size()).stream().filter(s -> s.getSound() == SoundEvents.COMPARATOR_CLICK)
                .map(SoundInstance::getVolume).toList();
    }
}
