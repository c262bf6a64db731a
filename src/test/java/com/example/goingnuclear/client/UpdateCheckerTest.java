/*
 * Exercises the update checker against an update list file and the host's local update server, and
 * opens the mod's config screen. Each `session` call resets the checker's private static state by
 * reflection, ticks once to start the check and joins the check thread by name. It then ticks
 * again and returns whatever screen the check left open. The test steps through a list holding
 * only the installed version, a server that does not answer, and a list offering a newer build. It
 * then checks that skipping that build stores it in the config and stops it being offered again.
 * System properties, the skipped version and any config file the test creates are restored in the
 * finally block.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.Config;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The update check against the host's local update server, and the mod's config screen. */
class UpdateCheckerTest extends Rig.Kept {
    @Test
    void newerVersionOpensTheNoticeOnceAndSkipIsKept(@TempDir Path dir) throws Exception {
        // The local server's URL is kept so the check can be pointed back at it after the
        // unreachable address is tried.
        String local = System.getProperty("goingnuclear.updateUrl");
        Path list = dir.resolve("updates.json"), config = Path.of("config", "goingnuclear-common.toml");
        // Records whether the config file and its folder existed before, so cleanup deletes only
        // what this test created.
        boolean hadConfig = Files.exists(config), hadDir = Files.exists(config.getParent());
        try {
            // The same version as installed, then a server that does not answer: nothing opens.
            Files.writeString(list, "{\"files\": [" + file("1.0.0") + "]}");
            // The update list is read from this file, so each `Files.writeString` below changes
            // what the next check sees.
            System.setProperty("goingnuclear.updateList", list.toString());
            assertNull(session());
            System.setProperty("goingnuclear.updateUrl", "http://127.0.0.1:9/");
            assertNull(session());
            System.setProperty("goingnuclear.updateUrl", local);

            // The 9.0.0 entry lists only game version 1.20.1 and has no URL. The notice must still
            // name 1.2.0, so the checker has to pass over that entry.
            Files.writeString(list, "{\"files\": [" + file("1.0.0") + ", " + file("1.2.0") + ", {\"display\": \"goingnuclear-9.0.0.jar\", \"versions\": [\"1.20.1\"]}]}");
            Screen notice = assertInstanceOf(UpdateScreen.class, session());
            assertTrue(Rig.frame(0, 0, "update").texts().stream().anyMatch(t -> t.contains("1.2.0")));
            click(notice, "Skip this version");
            assertNull(Minecraft.getInstance().screen);
            // Skipping writes the version into the mod's config, which is why the config file may
            // appear on disk.
            assertEquals("1.2.0", Config.SKIPPED_UPDATE.get());
            assertNull(session(), "a skipped version is not offered again");
        } finally {
            System.setProperty("goingnuclear.updateUrl", local);
            System.clearProperty("goingnuclear.updateList");
            // Clearing the skipped version lets later runs offer 1.2.0 again.
            Config.SKIPPED_UPDATE.set("");
            if (!hadConfig) Files.deleteIfExists(config);
            if (!hadDir) Files.deleteIfExists(config.getParent());
        }
    }

    @Test
    void configScreenIsRegisteredForTheMod() {
        // Reads the config screen factory registered on the mod's container. `orElseThrow` fails
        // the test if none is registered.
        var factory = Rig.HOST.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        Minecraft.getInstance().setScreen(factory.createScreen(Rig.HOST.container, null));
        assertInstanceOf(ConfigurationScreen.class, Minecraft.getInstance().screen);
        assertTrue(Rig.frame(0, 0, "config").texts().stream().anyMatch(t -> t.contains("goingnuclear")));
    }

    private static String file(String version) {
        return "{\"display\": \"goingnuclear-" + version + ".jar\", \"versions\": [\"1.21.1\"], \"url\": \"http://127.0.0.1/" + version + "\"}";
    }

    /** A new client session's check (the checker runs once a session): the screen it leaves open, or null. */
    private static Screen session() throws Exception {
        // These are private static fields of `UpdateChecker`. Resetting them makes the checker
        // behave as in a new session, since it otherwise runs only once.
        for (String f : new String[]{"started", "shown"}) set(f, false);
        for (String f : new String[]{"latest", "url"}) set(f, null);
        // One client tick starts the check on its own thread.
        Rig.ticks(1);
        // Waits up to ten seconds for each thread with the checker's name. If the thread is
        // renamed, the test stops waiting and may read the screen too early.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("GoingNuclear update check")) t.join(10_000);
        // A further tick gives the client a chance to open any notice the finished check left for
        // it.
        Rig.ticks(1);
        return Minecraft.getInstance().screen;
    }

    private static void set(String field, Object value) throws Exception {
        // Reflection ties this helper to the field names. A rename fails with
        // `NoSuchFieldException`, and passing null as the target works only while the fields stay
        // static.
        var f = UpdateChecker.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void click(Screen s, String label) {
        // Matches the widget's label text exactly and takes the first match. `orElseThrow` fails
        // if no widget has that label.
        AbstractWidget b = s.renderables.stream().filter(r -> r instanceof AbstractWidget w && w.getMessage().getString().equals(label))
                .map(r -> (AbstractWidget) r).findFirst().orElseThrow();
        // Clicks two pixels inside the widget's top-left corner, so the click lands on it whatever
        // its size.
        Rig.click(b.getX() + 2, b.getY() + 2);
    }
}
