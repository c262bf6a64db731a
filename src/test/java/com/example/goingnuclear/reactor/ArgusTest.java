/*
 * Every /argus subcommand is sent through say(), which collects only the chat lines that command
 * added. Each reply is checked along with the controller's state. Then the player moves 40 blocks
 * away, where every subcommand and the live readout must answer that no reactor is near. The live
 * field tracks the live readout so back() can turn it off after a failure.
 */
package com.example.goingnuclear.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.example.goingnuclear.reactor.Plant.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 9: /argus and each subcommand, near a reactor and with none near. */
class ArgusTest {
    @AfterEach
    void back() {
        // /argus live toggles the readout, so it is sent only when the readout was left on.
        if (live) say("/argus live");
        home();
    }

    /**
     * Set true right after each switch-on and false after each switch-off.
     */
    private boolean live;

    @Test
    void everySubcommandActsOnTheNearestReactor() {
        BlockPos o = site();
        ReactorControllerBlockEntity c = water(o);
        stand(o);
        // Five ticks let the controller settle before the first command.
        ticks(5);
        assertTrue(say("/argus").startsWith("ARGUS, the reactor's safety agent"));
        assertTrue(say("/argus status").contains("ARGUS is on (automatic)"));
        assertEquals("ARGUS switched off", say("/argus off"));
        assertFalse(c.argusOn());
        assertTrue(say("/argus status").contains("ARGUS is off (set by hand)"));
        assertEquals("ARGUS switched on", say("/argus on"));
        // on sets mode 1 and auto sets mode 0.
        assertTrue(c.argusOn() && c.argusMode() == 1);
        assertEquals("ARGUS set to automatic", say("/argus auto"));
        assertEquals(0, c.argusMode());
        assertEquals("ARGUS keeps quiet", say("/argus quiet"));
        assertTrue(c.argusQuiet());
        assertEquals("Sensitivity set to 1.50", say("/argus sensitivity 1.5"));
        String st = say("/argus status");
        assertTrue(st.contains("Sensitivity 1.50, quiet: yes, mind: factory"), st);
        // A sensitivity of 3 must be rejected, while 1.5 was accepted.
        assertFalse(say("/argus sensitivity 3").startsWith("Sensitivity set"), "out of range");
        assertEquals("ARGUS settings reset", say("/argus reset"));
        assertTrue(say("/argus status").contains("Sensitivity 1.00, quiet: no, mind: factory"));
        assertTrue(say("/argus why").startsWith("Why: "));
        assertEquals("ARGUS learns from this reactor", say("/argus learn live"));
        assertTrue(say("/argus learn status").startsWith("ARGUS mind: learning"));
        assertEquals("ARGUS stopped learning", say("/argus learn stop"));
        assertEquals("ARGUS mind reset to factory", say("/argus learn reset"));
        assertTrue(say("/argus status").contains("mind: factory"));
        assertEquals("Live readout on", say("/argus live"));
        // The flag is set at once, so a failure before the next toggle still has back() turn the
        // readout off.
        live = true;
        ticks(20);
        // After a second, the action bar shows the live readout.
        assertTrue(actionBar().startsWith("ARGUS "), actionBar());
        assertEquals("Live readout off", say("/argus live"));
        live = false;

        // With no reactor within 32 blocks every subcommand answers no_reactor.
        HOST.player.setPos(o.getX() + 0.5, 0, o.getZ() - 40);
        // The empty string covers bare /argus.
        for (String sub : List.of("", " status", " why", " on", " off", " auto", " quiet", " sensitivity 1",
                " reset", " learn live", " learn stop", " learn status", " learn reset"))
            assertEquals("No reactor within 32 blocks", say("/argus" + sub), sub);
        // None of the rejected commands changed the settings: ARGUS is still on and not quiet
        // after the reset.
        assertTrue(c.argusOn() && !c.argusQuiet());
        say("/argus live");
        live = true;
        ticks(20);
        // The readout, now turned back on far from the reactor, reports the same no-reactor
        // message.
        assertEquals("No reactor within 32 blocks", actionBar(), "the live readout with none near");
        clear(o, 3, 4, 3);
    }

    /** Runs the command and returns what the player was told, lines joined. */
    private static String say(String line) {
        // Counting the chat first lets subList keep only the lines this command added, joined with
        // newlines.
        int before = HOST.player.getChat().size();
        HOST.command(line);
        List<Component> chat = HOST.player.getChat();
        return String.join("\n", chat.subList(before, chat.size()).stream().map(Component::getString).toList());
    }
}
