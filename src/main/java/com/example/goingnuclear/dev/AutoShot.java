package com.example.goingnuclear.dev;

import com.example.goingnuclear.client.ControlDeskScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Dev helper, off unless the JVM is started with -Dgoingnuclear.autoshot=true:
 * takes a screenshot every 3 seconds in game. While a control desk is open it
 * shows the next desk page before each shot, so every page (kinetics and
 * thermo included, which have no tab) gets one.
 */
public final class AutoShot {

    /**
     * Sixty client ticks, so three seconds at 20 ticks a second.
     */
    private static final int INTERVAL = 60;
    /** ControlDeskScreen's page count. */
    private static final int PAGES = 8;

    /**
     * Ticks since the current screen was first seen.
     */
    private static int ticks;
    /**
     * Page is advanced only after a desk shot and wraps by PAGES. If PAGES differs from the
     * screen's real count, pages are skipped or repeated.
     */
    private static int page;
    private static int shots;
    private static Screen lastScreen;

    private AutoShot() {}

    public static boolean enabled() {
        return Boolean.getBoolean("goingnuclear.autoshot");
    }

    public static void onClientTick(ClientTickEvent.Post ev) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player nothing runs, and the shot message also needs the player.
        if (mc.player == null) return;
        // A newly opened screen starts again at the first page.
        if (mc.screen != lastScreen) {
            lastScreen = mc.screen;
            page = 0;
            ticks = 0;
        }
        // The page switch happens when ticks is 0, 60, 120, … The shot comes when ticks reaches
        // 30, 90, 150, …
        if (mc.screen instanceof ControlDeskScreen desk && ticks % INTERVAL == 0) desk.debugPage(page % PAGES);
        // The shot is taken half an interval after the page switch, so the page has been drawn.
        if (++ticks % INTERVAL != INTERVAL / 2) return;
        // A desk shot is named after its page and then moves on to the next page. Shots of other
        // screens are numbered in order.
        String name = mc.screen instanceof ControlDeskScreen ? "goingnuclear_desk_" + page++ % PAGES : "goingnuclear_" + shots++;
        Screenshot.grab(mc.gameDirectory, name, mc.getMainRenderTarget(), msg -> mc.player.displayClientMessage(msg, false));
    }
}
