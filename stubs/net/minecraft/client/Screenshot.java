// Stand-in for Minecraft: saves the current frame as screenshots/<name>.png under the game directory.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.Nullable;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void grab(File gameDirectory, @Nullable String name, RenderTarget target, Consumer<Component> messageConsumer) {
        GuiGraphics g = new GuiGraphics(target.width, target.height);
        // Repaints the frame instead of reading the target's pixels as the game does; only
        // target's size is used.
        Minecraft.getInstance().render(g, -1, -1, DeltaTracker.ZERO);
        File file = new File(new File(gameDirectory, "screenshots"), (name == null ? "shot_" + System.currentTimeMillis() : name) + ".png");
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(g.image(), "png", file);
            messageConsumer.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            messageConsumer.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
