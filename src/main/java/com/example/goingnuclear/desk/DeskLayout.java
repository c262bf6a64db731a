package com.example.goingnuclear.desk;

/** Control desk screen geometry, shared by the menu's slot positions and the screen's draw code. */
public final class DeskLayout {
    /**
     * Screen size in GUI pixels. It is wider than the vanilla 176 so plots fit beside the
     * inventory.
     */
    public static final int WIDTH = 352, HEIGHT = 246;
    /** Frequency slot frames. */
    public static final int FREQ_X1 = 300, FREQ_X2 = 322, FREQ_Y = 3;
    /** Link page slot frames, one pair per row. */
    public static final int LINK_X1 = 170, LINK_X2 = 192, LINK_Y = 44, LINK_DY = 22;
    /**
     * Top-left corners of the inventory frames. The menu adds 1 to place items inside them.
     */
    public static final int INV_X = 95, INV_Y = 170, HOTBAR_Y = 228;
    /** Seconds of rolling history per plot (ControlDeskBlockEntity keeps one sample per second). */
    public static final int HISTORY = 60;

    private DeskLayout() {}
}
