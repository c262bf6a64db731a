// Stand-in for Minecraft: GUI painting, done with java.awt into a BufferedImage that can be saved as a PNG.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    /** Textures are not loaded: a blit paints this placeholder grey with a darker outline. */
    private static final int BLIT_FILL = 0xFF8B8B8B, BLIT_EDGE = 0xFF555555;
    private static java.awt.Font awtFont;
    private static boolean awtFontFailed;

    private final BufferedImage image;
    private final Graphics2D g2;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g2 = image.createGraphics();
    }

    /** Every text drawn so far, one entry a call, in order (the picture holds only pixels). */
    private final List<String> texts = new ArrayList<>();

    /** The painted picture. */
    public BufferedImage image() { return image; }

    public List<String> texts() { return texts; }

    public PoseStack pose() { return pose; }

    public int guiWidth() { return image.getWidth(); }

    public int guiHeight() { return image.getHeight(); }

    private void applyPose() {
        Matrix4f m = pose.last().pose();
        // Only the 2D part of the pose is applied; z is dropped, so later draws always cover
        // earlier ones, unlike the game's depth test.
        g2.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        applyPose();
        g2.setPaint(new Color(color, true));
        g2.fill(new Rectangle2D.Float(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0)));
    }

    /** A vertical gradient from colorFrom at the top to colorTo at the bottom. */
    public void fillGradient(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
        applyPose();
        g2.setPaint(new GradientPaint(0, y0, new Color(colorFrom, true), 0, y1, new Color(colorTo, true)));
        g2.fill(new Rectangle2D.Float(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0)));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        placeholder(x, y, width, height);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        placeholder(x, y, width, height);
    }

    private void placeholder(int x, int y, int w, int h) {
        fill(x, y, x + w, y + h, BLIT_EDGE);
        fill(x + 1, y + 1, x + w - 1, y + h - 1, BLIT_FILL);
    }

    /** Draws the text with its top-left corner at x, y; returns the x where it ends. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return drawString(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, sequence(text), x, y, color, shadow);
    }

    /** A part's own colour wins over the given one, which keeps its alpha. */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        // A colour with no alpha bits is drawn opaque, as in the game.
        int base = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        int[] k = {0};
        StringBuilder drawn = new StringBuilder();
        text.accept((i, style, cp) -> {
            drawn.appendCodePoint(cp);
            int c = style.getColor() == null ? base : (base & 0xFF000000) | style.getColor().getValue();
            int gx = x + k[0]++ * Font.ADVANCE;
            if (shadow) glyph(cp, gx + 1, y + 1, (c & 0xFF000000) | (c & 0xFCFCFC) >> 2);
            glyph(cp, gx, y, c);
            return true;
        });
        texts.add(drawn.toString());
        return x + k[0] * Font.ADVANCE + (shadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, sequence(text), centerX, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    /** The styled parts of the text, one after another. */
    private static FormattedCharSequence sequence(FormattedText text) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        text.visit((style, s) -> {
            parts.add(FormattedCharSequence.forward(s, style));
            return Optional.empty();
        }, Style.EMPTY);
        return sink -> {
            for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false;
            return true;
        };
    }

    /** One glyph in AWT's monospaced font, or a box where AWT has no font. */
    private void glyph(int codePoint, int x, int y, int color) {
        if (Character.isWhitespace(codePoint)) return;
        java.awt.Font f = font();
        if (f == null) {
            fill(x, y, x + Font.ADVANCE - 1, y + 7, color);
            return;
        }
        applyPose();
        g2.setFont(f);
        g2.setPaint(new Color(color, true));
        g2.drawString(new String(Character.toChars(codePoint)), x, y + 7);
    }

    private static java.awt.Font font() {
        if (awtFont == null && !awtFontFailed) {
            try {
                java.awt.Font f = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
                Graphics2D probe = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB).createGraphics();
                probe.setFont(f);
                probe.drawString("A", 0, 7);
                awtFont = f;
            } catch (Throwable e) {
                awtFontFailed = true;
            }
        }
        return awtFont;
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(text), mouseX, mouseY);
    }

    /** A tooltip box beside the mouse, kept inside the screen, one line per component. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (Component c : lines) w = Math.max(w, font.width(c));
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mouseX + 12, y = mouseY - 12;
        if (x + w + 4 > guiWidth()) x = Math.max(4, mouseX - 16 - w);
        y = Math.max(4, Math.min(y, guiHeight() - h - 4));
        pose.pushPose();
        // Call order alone decides layering here; in the game this lifts the tooltip above items.
        pose.translate(0, 0, 400);
        fill(x - 3, y - 4, x + w + 3, y + h + 4, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0x505000FF);
        fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, y + (i == 0 ? 0 : 2 + i * 10), 0xFFFFFFFF, true);
        }
        pose.popPose();
    }
}
