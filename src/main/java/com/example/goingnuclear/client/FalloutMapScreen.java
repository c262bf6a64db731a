package com.example.goingnuclear.client;

import com.example.goingnuclear.net.FalloutMapPayload;
import com.example.goingnuclear.net.FalloutRequestPayload;
import com.example.goingnuclear.world.Fallout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The fallout map: the cell grid around the player (north up), release sites,
 * the player and the wind. While open it asks the server for a fresh grid
 * every two seconds.
 */
public class FalloutMapScreen extends Screen {

    /**
     * Forty client ticks, so two seconds at 20 ticks a second.
     */
    private static final int REFRESH_TICKS = 40;

    private FalloutMapPayload map;
    /**
     * Client ticks since the screen opened. It drives the refresh and is not reset when a new grid
     * arrives.
     */
    private int age;

    private FalloutMapScreen(FalloutMapPayload map) {
        super(Component.translatable("gui.goingnuclear.fallout_map"));
        this.map = map;
    }

    /** Opens the map, or updates the one already open. */
    public static void show(FalloutMapPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // An open map only swaps its grid, so the refresh replies do not reopen the screen or
        // restart its tick count.
        if (mc.screen instanceof FalloutMapScreen open) open.map = payload;
        else mc.setScreen(new FalloutMapScreen(payload));
    }

    @Override
    public void tick() {
        // The first request goes out at tick 40, not on opening, because the screen opens with a
        // grid already in hand.
        if (++age % REFRESH_TICKS == 0) PacketDistributor.sendToServer(new FalloutRequestPayload());
    }

    @Override
    public boolean isPauseScreen() {
        // The fallout keeps drifting while the map is open.
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int n = map.size();
        // The grid fits the smaller of width - 20 and height - 44, leaving room for the title
        // above and the peak line below. For example, 400 x 300 with n = 32 gives min(380, 256) /
        // 32 = 8 pixels a cell.
        int px = Math.max(1, Math.min(width - 20, height - 44) / n); // pixels per cell
        int side = px * n, x0 = (width - side) / 2, y0 = (height - side) / 2 + 4;
        g.drawCenteredString(font, title, width / 2, y0 - 13, 0xFFE8D6B0);
        g.fill(x0 - 1, y0 - 1, x0 + side + 1, y0 + side + 1, 0xFF3B2A18);
        g.fill(x0, y0, x0 + side, y0 + side, 0xFF101410);

        float max = 0f;
        for (int j = 0; j < n; j++)
            for (int i = 0; i < n; i++) {
                // Values are row-major with rows running along z, so north is at the top.
                float v = map.values()[j * n + i];
                max = Math.max(max, v);
                // Empty cells show the background, but they still take part in the peak.
                if (v > 0f) g.fill(x0 + i * px, y0 + j * px, x0 + (i + 1) * px, y0 + (j + 1) * px, color(v));
            }

        // Release sites: a red cross in their cell.
        for (long l : map.sources()) {
            // Each source arrives as a packed BlockPos long.
            BlockPos s = BlockPos.of(l);
            // floorDiv puts negative coordinates in the right cell: x = -1 lands in cell -1, where
            // plain division would give 0.
            int i = Math.floorDiv(s.getX(), Fallout.CELL) - map.cellX0(), j = Math.floorDiv(s.getZ(), Fallout.CELL) - map.cellZ0();
            if (i < 0 || j < 0 || i >= n || j >= n) continue;
            int cx = x0 + i * px + px / 2, cy = y0 + j * px + px / 2;
            // The dark outline cross is drawn before the red one so that the red sits on top.
            g.fill(cx - 3, cy - 1, cx + 4, cy + 2, 0xFF101010);
            g.fill(cx - 1, cy - 3, cx + 2, cy + 4, 0xFF101010);
            g.fill(cx - 2, cy, cx + 3, cy + 1, 0xFFFF3A2A);
            g.fill(cx, cy - 2, cx + 1, cy + 3, 0xFFFF3A2A);
        }

        // The player, at block precision.
        int mx = x0 + (int) ((map.playerX() / Fallout.CELL - map.cellX0()) * px);
        int my = y0 + (int) ((map.playerZ() / Fallout.CELL - map.cellZ0()) * px);
        g.fill(mx - 1, my - 1, mx + 2, my + 2, 0xFFFFFFFF);

        // Wind, in the map's top-right corner: an arrow from a dot, its length in proportion to
        // the speed (at most 0.9).
        int wx = x0 + side - 16, wy = y0 + 16;
        // The wind vector's length sets the arrow length. A speed of 0.9 or more gives the full 12
        // pixels, and 0.45 gives 6.
        float speed = (float) Math.sqrt(map.windX() * map.windX() + map.windZ() * map.windZ());
        int len = Math.round(12 * Math.min(1f, speed / 0.9f));
        for (int k = 0; k <= len; k++) {
            // Dividing by the speed gives a unit direction. The 1e-4 floor avoids dividing by zero
            // in calm air, where len is 0 and only the dot is drawn.
            int ax = wx + Math.round(map.windX() / Math.max(1e-4f, speed) * k);
            int ay = wy + Math.round(map.windZ() / Math.max(1e-4f, speed) * k);
            // The last step is 2 x 2 and serves as the arrowhead.
            g.fill(ax, ay, ax + (k == len ? 2 : 1), ay + (k == len ? 2 : 1), 0xFF9FD8FF);
        }
        g.fill(wx - 1, wy - 1, wx + 2, wy + 2, 0xFF9FD8FF);
        Component wind = Component.translatable("gui.goingnuclear.fallout_map.wind");
        g.drawString(font, wind, x0 + side - 2 - font.width(wind), y0 + 30, 0xFF9FD8FF, false);

        g.drawString(font, Component.translatable("gui.goingnuclear.fallout_map.peak", String.format("%.1f", max)),
                x0, y0 + side + 4, 0xFFE8D6B0, false);
    }

    /** Green to amber to red on a log scale, more see-through at the faint end. */
    private static int color(float v) {
        // t is 0 at v = 0, about 0.5 near v = 76.5, and 1 at v = 6000. Higher values clamp to 1.
        float t = Mth.clamp((float) (Math.log10(1.0 + v) / Math.log10(6001.0)), 0f, 1f);
        // Red is full from t = 0.5 up and green is full up to t = 0.5, so the midpoint is amber.
        int r = (int) (255 * Math.min(1f, 2 * t)), gr = (int) (255 * Math.min(1f, 2 * (1 - t)));
        // Alpha runs from 80 at the faint end to 255 at t = 1.
        int a = (int) (80 + 175 * t);
        return (a << 24) | (r << 16) | (gr << 8) | 0x20;
    }
}
