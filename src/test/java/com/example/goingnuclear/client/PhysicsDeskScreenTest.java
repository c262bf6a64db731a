/*
 * Drives the physics desk screen end to end with the shared client rig. The first test opens the
 * desk beside the one test reactor and checks that the MEASURE tab shows values from the menu's
 * snapshot. It then switches to the CALC tab and edits the rods field through real clicks and key
 * events. The second test places a desk far from that reactor and expects the board to say so. The
 * ρ text the tests expect is built by `rho` with the same `OperatorCalc` routine, so the screen
 * and the test must agree on its format exactly.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.sim.engine.OperatorCalc;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

/** The physics desk's blackboard: MEASURE reads the nearest reactor, CALC works its three fields. */
class PhysicsDeskScreenTest extends Rig.Kept {
    @Test
    void measureReadsTheReactorAndCalcWorksItsFields() {
        // `Rig.reactor` returns the controller at the corner plus (2, 2, 0), so subtracting that
        // offset gives the reactor's corner `o` back.
        BlockPos c = Rig.reactor(), o = c.offset(-2, -2, 0);
        // The mode is a shared config value, so the finally block must set it back even when an
        // assertion fails. It is set to SIMPLE there, not to whatever it was before.
        Config.PHYSICS_MODE.set(Config.PhysicsMode.REALISTIC);
        try {
            // Puts the player one block east and one block north of the desk's centre, close
            // enough to use it.
            Rig.HOST.player.setPos(o.getX() + 5.5, o.getY(), o.getZ() - 3.5);
            BlockPos desk = o.offset(4, 0, -3);
            Rig.HOST.place(desk, ModBlocks.PHYSICS_DESK.get());
            Rig.use(desk, ItemStack.EMPTY, false);
            // `assertInstanceOf` also returns the screen already cast, which the rest of the test
            // needs for `getMenu`, `renderables` and the key calls.
            var screen = assertInstanceOf(PhysicsDeskScreen.class, Minecraft.getInstance().screen);
            // Gives the server and client ticks to fill the menu's snapshot before anything is
            // read from it.
            Rig.ticks(10);
            float[] e = screen.getMenu().snapshot.ext();
            assertEquals(1f, e[17]);
            List<String> shown = Rig.frame(0, 0, "physics_measure").texts();
            assertTrue(shown.contains("= " + screen.getMenu().snapshot.insertion() + " %"), shown::toString);
            // Reproduces the screen's formatting of `e[60]`, in the root locale so the decimal
            // sign never depends on the machine. For example, 0.0065 renders as "= 650 pcm".
            assertTrue(shown.contains(String.format(Locale.ROOT, "= %.0f pcm", e[60] * 100000)), shown::toString);

            int x = screen.getGuiLeft(), y = screen.getGuiTop();
            Rig.click(x + 280 - 50, y + 15); // the CALC tab
            // The first `EditBox` among the renderables is taken to be the rods field. Adding
            // another edit box ahead of it in the screen's widget order would point this test at
            // the wrong field.
            EditBox rods = (EditBox) screen.renderables.stream().filter(r -> r instanceof EditBox).findFirst().orElseThrow();
            Rig.frame(0, 0, null);
            Rig.click(rods.getX() + 2, rods.getY() + 2);
            assertTrue(rods.isFocused());
            screen.keyPressed(259, 0, 0);
            screen.keyPressed(259, 0, 0);
            screen.charTyped('x', 0); // refused by the field
            screen.keyPressed(69, 0, 0); // the inventory key types, it does not close the board
            // Confirms the board stayed open, so the key went to the focused field and not to the
            // screen's close handling.
            assertSame(screen, Minecraft.getInstance().screen);
            assertEquals("", rods.getValue());
            assertTrue(Rig.frame(0, 0, null).texts().contains(rho(e, 0.5)), "an empty field counts as 50 %");
            // Typing '0' leaves the field at "0", which `rho` must then read as an insertion of
            // 0.0.
            screen.charTyped('0', 0);
            assertTrue(Rig.frame(0, 0, "physics_calc").texts().contains(rho(e, 0.0)));
            screen.onClose();
        } finally {
            Config.PHYSICS_MODE.set(Config.PhysicsMode.SIMPLE);
        }
    }

    @Test
    void withNoReactorInRangeTheBoardSaysSo() {
        // Chosen far from the test reactor at x 7000, z 7000, so the desk finds no reactor near
        // it.
        BlockPos desk = Rig.ground(7800, 7800);
        Rig.HOST.player.setPos(desk.getX() + 0.5, desk.getY(), desk.getZ() - 2.5);
        Rig.HOST.place(desk, ModBlocks.PHYSICS_DESK.get());
        Rig.use(desk, ItemStack.EMPTY, false);
        Rig.ticks(6);
        // The message supplier paints another frame only when the assertion fails, to show what
        // the board displayed instead.
        assertTrue(Rig.frame(0, 0, null).texts().stream().anyMatch(t -> t.startsWith("No reactor")), () -> Rig.frame(0, 0, null).texts().toString());
    }

    /** The ρ line CALC shows for rods at this insertion. */
    private static String rho(float[] e, double ins) {
        // The reactivity `r` comes back in dollars, and `beta` turns it into pcm. `beta` falls
        // back to 0.0065 when the snapshot's `e[60]` is not positive.
        double beta = e[60] > 0 ? e[60] : 0.0065, r = OperatorCalc.reactivityAtRods(e, 133, 11, ins);
        // For example, beta 0.0065 and r 0.5 give "325 pcm  (0.50 $)".
        return String.format(Locale.ROOT, "%.0f pcm  (%.2f $)", r * beta * 100000, r);
    }
}
