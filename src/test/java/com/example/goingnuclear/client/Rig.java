package com.example.goingnuclear.client;

import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.registry.ModBlocks;
import host.Host;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;

import javax.imageio.ImageIO;
import java.io.File;

/** The client tests' shared steps: a small water reactor built as a player builds it, and a frame painted. */
final class Rig {
    /**
     * This is a static field, so the host starts once, when Rig is first used, and all client
     * tests share it.
     */
    static final Host HOST = Host.start();

    private Rig() {}

    /** The client tests extend this: the player's position, hand and open screen are put back after each test. */
    abstract static class Kept {
        private net.minecraft.world.phys.Vec3 was;
        private ItemStack held;
        private float dose;
        private java.util.List<net.minecraft.world.effect.MobEffectInstance> effects;

        @org.junit.jupiter.api.BeforeEach
        void keep() {
            was = HOST.player.position();
            // The stack and the effects are copied, so changes made during the test cannot alter
            // what is put back.
            held = HOST.player.getMainHandItem().copy();
            dose = HOST.player.getData(RadiationAttachments.DOSE_MSV.get());
            effects = java.util.List.copyOf(HOST.player.getActiveEffects());
        }

        @org.junit.jupiter.api.AfterEach
        void putBack() {
            // The open menu is closed first; setScreen(null) then clears any screen that had no
            // menu.
            if (Minecraft.getInstance().player.containerMenu != null) Minecraft.getInstance().player.closeContainer();
            Minecraft.getInstance().setScreen(null);
            // The HUD is turned back on, so the next test's frames include it.
            Minecraft.getInstance().options.hideGui = false;
            HOST.player.setPos(was.x, was.y, was.z);
            HOST.player.setItemInHand(InteractionHand.MAIN_HAND, held);
            HOST.player.setData(RadiationAttachments.DOSE_MSV.get(), dose);
            // The loop runs over a copy because removeEffect changes the live collection. Only
            // effects the test added are removed; those present before it stay.
            for (var e : java.util.List.copyOf(HOST.player.getActiveEffects()))
                if (!effects.contains(e)) HOST.player.removeEffect(e.getEffect());
        }
    }

    static BlockPos ground(int x, int z) {
        // The Y is the first block above the motion-blocking surface, so anything placed there
        // rests on the ground.
        return new BlockPos(x, HOST.overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
    }

    /**
     * A 5x5x5 reactor with its corner at o: casing shell, controller on the north face, one fuel
     * column under one rod drive, a hot leg, a cold leg and a fuel port. Returns the controller's position.
     */
    private static BlockPos reactor(BlockPos o) {
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 5; x++)
                for (int z = 0; z < 5; z++) {
                    // Shell blocks have a coordinate of 0 or 4. Inside, only the centre column (x
                    // 2, z 2) gets fuel channels; the other inner cells are left as they are.
                    boolean shell = x == 0 || x == 4 || y == 0 || y == 4 || z == 0 || z == 4;
                    // The roof's inner blocks go against the block to their west, as a player builds over a gap.
                    if (y == 4 && x > 0 && x < 4 && z > 0 && z < 4)
                        placeAgainst(o.offset(x, y, z), Direction.WEST, x == 2 && z == 2 ? ModBlocks.CONTROL_ROD.get() : ModBlocks.REACTOR_CASING.get());
                    else if (shell) HOST.place(o.offset(x, y, z), ModBlocks.REACTOR_CASING.get());
                    else if (x == 2 && z == 2) HOST.place(o.offset(x, y, z), ModBlocks.FUEL_CHANNEL.get());
                }
        // The controller replaces the casing in the middle of the north face (z 0).
        BlockPos controller = o.offset(2, 2, 0);
        swap(controller, ModBlocks.REACTOR_CONTROLLER.get());
        // The ports sit in the middle of the west, east and south faces. They are stepped 0, 1 and
        // 2 times from their starting mode, so no two share a mode.
        port(o.offset(0, 2, 2), 0);
        port(o.offset(4, 2, 2), 1);
        port(o.offset(2, 2, 4), 2);
        ticks(41);
        return controller;
    }

    /** A reactor port in place of the casing at p, right-clicked clicks times to step its mode. */
    static void port(BlockPos p, int clicks) {
        swap(p, ModBlocks.REACTOR_NOZZLE.get());
        for (int i = 0; i < clicks; i++) use(p, ItemStack.EMPTY, false);
    }

    /**
     * This places the item at p as a player would: by using it on the neighbour on that side,
     * against the neighbour's face toward p. The hand is left empty afterwards.
     */
    static void placeAgainst(BlockPos p, Direction side, net.minecraft.world.level.ItemLike item) {
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        HOST.useOn(p.relative(side), side.getOpposite());
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    static void swap(BlockPos p, net.minecraft.world.level.block.Block b) {
        HOST.overworld.removeBlock(p, false);
        HOST.place(p, b);
    }

    /** A right click on the block's top holding stack (sneaking if asked); the hand is emptied after. */
    static void use(BlockPos p, ItemStack stack, boolean sneak) {
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Sneaking is switched off again afterwards, so it cannot carry over into later steps.
        HOST.player.setShiftKeyDown(sneak);
        HOST.useOn(p, Direction.UP);
        HOST.player.setShiftKeyDown(false);
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    private static BlockPos reactor;

    /** The one reactor of these tests, built on first use at x 7000, z 7000. */
    static BlockPos reactor() {
        // The reactor is built on first use and then cached. Every test in the JVM shares it and
        // sees whatever earlier tests left in it.
        if (reactor == null) reactor = reactor(ground(7000, 7000));
        return reactor;
    }

    /** A left click at the middle of the open container screen's slot with that menu index. */
    static void clickSlot(int index) {
        var screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
        Slot s = screen.getMenu().getSlot(index);
        // A slot is 16 pixels wide and its x, y are relative to the screen's left and top, so
        // adding 8 lands in the middle.
        click(screen.getGuiLeft() + s.x + 8, screen.getGuiTop() + s.y + 8);
    }

    /** A left click (press and release) at x, y on the open screen, after a frame drawn with the mouse there. */
    static void click(double x, double y) {
        frame((int) x, (int) y, null);
        Minecraft.getInstance().screen.mouseClicked(x, y, 0);
        // The press may close the screen; in that case no release is sent.
        if (Minecraft.getInstance().screen != null) Minecraft.getInstance().screen.mouseReleased(x, y, 0);
    }

    /** Sets the link pair (slots a and a+1 of the open menu) to one item, picked up from the hotbar and put back. */
    static void setPair(int a, int hotbarSlot, ItemStack item) {
        // The item always goes into inventory slot 0; hotbarSlot is the menu index at which that
        // slot appears.
        HOST.player.getInventory().setItem(0, item);
        Rig.ticks(1);
        clickSlot(hotbarSlot);
        clickSlot(a);
        clickSlot(a + 1);
        clickSlot(hotbarSlot);
    }

    /** Clears the player's dose and lets the next reading reach the client. */
    static void undose() {
        HOST.player.setData(RadiationAttachments.DOSE_MSV.get(), 0f);
        ticks(21);
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) HOST.tick();
    }

    /** One frame of the client (HUD and open screen) with the mouse at x, y; saved under /tmp when name is set. */
    static GuiGraphics frame(int x, int y, String name) {
        GuiGraphics g = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        Minecraft.getInstance().render(g, x, y, DeltaTracker.ZERO);
        if (name != null) {
            try {
                // The file is /tmp/gn-<name>.png. A failed write fails the test and keeps the
                // cause.
                ImageIO.write(g.image(), "png", new File("/tmp/gn-" + name + ".png"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return g;
    }
}
