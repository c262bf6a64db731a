// Stand-in for Minecraft: the client: its player, level, open screen, font, HUD and sounds.
package net.minecraft.client;

import org.jetbrains.annotations.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    /** The GUI-scaled window: 1920 x 1080 at GUI scale 4. */
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;

    private static Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Gui gui = new Gui();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    private final SoundManager soundManager = new SoundManager();
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    public final java.io.File gameDirectory = new java.io.File(System.getProperty("user.dir"));
    private final net.minecraft.client.model.geom.EntityModelSet entityModels = new net.minecraft.client.model.geom.EntityModelSet();
    private final com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget = new com.mojang.blaze3d.pipeline.RenderTarget(GUI_WIDTH, GUI_HEIGHT);

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public SoundManager getSoundManager() { return soundManager; }

    public com.mojang.blaze3d.pipeline.RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public net.minecraft.client.model.geom.EntityModelSet getEntityModels() { return entityModels; }

    /** Closes the open screen and opens the given one (null: back to the game). */
    public void setScreen(@Nullable Screen next) {
        // Null stays null; the game opens the title screen when no level is loaded, and NeoForge
        // posts opening and closing events.
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** A pausing screen is open (the stand-in is always a single-player game). */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    /** One client tick: the tick events around the open screen's tick. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (level != null) level.tickBlocks();
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame into g: the HUD, then the open screen and its render event. */
    public void render(GuiGraphics g, int mouseX, int mouseY, DeltaTracker delta) {
        gui.render(g, delta);
        if (screen != null) {
            float pt = delta.getGameTimeDeltaPartialTick(false);
            screen.render(g, mouseX, mouseY, pt);
            // Only Post is sent; NeoForge sends Render.Pre first.
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mouseX, mouseY, pt));
        }
    }
}
