package com.example.goingnuclear.reactor;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.client.ControlPanelScreen;
import com.example.goingnuclear.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.example.goingnuclear.reactor.Plant.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 10: the control panel's rod buttons, redstone SCRAM, and its five link channels (the outputs of one panel feeding the inputs of another). */
class PanelTest {
    @AfterEach
    void back() {
        // The config is shared by every test, so each value goes back to its default.
        Config.PHYSICS_MODE.set(Config.PHYSICS_MODE.getDefault());
        Config.USE_NEW_MODEL.set(Config.USE_NEW_MODEL.getDefault());
        Config.RANDOM_INCIDENTS.set(Config.RANDOM_INCIDENTS.getDefault());
        HOST.player.closeContainer();
        home();
    }

    @Test
    void buttonsRedstoneAndLinkChannelsActOnTheNearestReactor() {
        Config.PHYSICS_MODE.set(Config.PhysicsMode.REALISTIC);
        Config.USE_NEW_MODEL.set(false);
        Config.RANDOM_INCIDENTS.set(false); // a heat surge would drop the power under the channel's first step
        BlockPos o = site(), a = o.offset(1, 0, -4), b = o.offset(3, 0, -4);
        ReactorControllerBlockEntity c = ScramTest.fuelled(o);
        stand(o);
        HOST.command("/argus off");
        put(a, ModItems.CONTROL_PANEL.get());
        put(b, ModItems.CONTROL_PANEL.get());

        HOST.useOn(a, Direction.UP);
        ControlPanelScreen screen = assertInstanceOf(ControlPanelScreen.class, Minecraft.getInstance().screen);
        // Clicks are at button centres inside the screen; one moves the rods out to 90, the other
        // back in to 100.
        ScramTest.click(screen, 50 + 11, 38 + 7);
        assertEquals(90, c.getInsertion(), "rods out");
        ScramTest.click(screen, 50 + 11, 22 + 7);
        assertEquals(100, c.getInsertion(), "rods in");
        // Panel A transmits the reactor's power on its power channel (pair 4).
        ghost(4, Items.LEATHER);
        HOST.player.closeContainer();
        // Panel B listens for rods_in (pair 1) on the same frequency.
        HOST.useOn(b, Direction.UP);
        ghost(1, Items.LEATHER);
        HOST.player.closeContainer();

        // Goes critical and waits up to 400 ticks for the flux to reach 0.05, then gives the
        // channel 41 ticks to act.
        ScramTest.critical(c);
        for (int i = 0; i < 400 && c.snapshot().flux() < 0.05f; i++) ticks(1);
        assertTrue(c.snapshot().flux() >= 0.05f, c.snapshot().toString());
        ticks(41);
        assertTrue(c.getInsertion() > 26, "the power channel drives the rods_in channel: " + c.getInsertion());

        // Panel B listens for rods_out on that frequency instead: the rods step out.
        HOST.useOn(b, Direction.UP);
        // Air empties pair 1, so panel B stops listening for rods_in before it listens for
        // rods_out.
        ghost(1, Items.AIR);
        ghost(2, Items.LEATHER);
        HOST.player.closeContainer();
        ScramTest.critical(c);
        for (int i = 0; i < 400 && c.snapshot().flux() < 0.05f; i++) ticks(1);
        int in = c.getInsertion();
        ticks(41);
        assertTrue(c.getInsertion() < in, "rods_out: " + in + " -> " + c.getInsertion());

        // Panel A's alarm output (pair 3) feeds panel B's scram input (pair 0): an overheated core scrams.
        HOST.useOn(a, Direction.UP);
        ghost(3, Items.GLASS_BOTTLE);
        HOST.player.closeContainer();
        HOST.useOn(b, Direction.UP);
        ghost(0, Items.GLASS_BOTTLE);
        HOST.player.closeContainer();
        // Still not scrammed before the temperature is raised, so the scram below can only come
        // from the alarm channel.
        ticks(2);
        assertFalse(c.isScrammed());
        // 700 °C, written as a saved reading, sets off panel A's alarm.
        saved(c, "Temp", 700f);
        ticks(2);
        assertTrue(c.isScrammed(), "the alarm channel drives the scram channel");

        // Redstone into panel B scrams.
        saved(c, "Temp", 20f);
        // Cooled and rods at 20, so a scram shows as a jump to insertion 100.
        c.setInsertion(20);
        ticks(2);
        assertFalse(c.isScrammed());
        // A redstone block directly above panel B powers it.
        put(b.above(), Items.REDSTONE_BLOCK);
        ticks(2);
        assertTrue(c.isScrammed() && c.getInsertion() == 100, "redstone SCRAM");
        clear(o, 3, 4, 3);
        // Three wide from a reaches b, and two high takes the redstone block too.
        clear(a, 3, 2, 1);
    }

    /** Puts the item into both slots of a channel's pair on the open panel. */
    private static void ghost(int channel, Item item) {
        // Channel n uses slots 2n and 2n+1; e.g. channel 4 fills slots 8 and 9.
        ScramTest.ghost(HOST.player.containerMenu, 2 * channel, item);
        ScramTest.ghost(HOST.player.containerMenu, 2 * channel + 1, item);
    }
}
