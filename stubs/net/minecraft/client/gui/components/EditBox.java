// Stand-in for Minecraft: a one-line text field; typing adds at the end, backspace takes the last character.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private int textColor = 0xFFE0E0E0;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    /** Takes the value only if the filter accepts it, cut to the maximum length. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getValue() { return value; }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setTextColor(int color) { this.textColor = color; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public boolean canConsumeInput() { return visible && isFocused(); }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only backspace is handled; Minecraft's box also takes Delete, the arrow keys, Home, End
        // and Ctrl with A, C, V and X.
        if (key == KEY_BACKSPACE && !value.isEmpty()) {
            String next = value.substring(0, value.offsetByCodePoints(value.length(), -1));
            if (filter.test(next)) value = next;
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Lacks Minecraft's editable flag and its check that the character is allowed in chat, so
        // any non-control character is taken.
        if (!canConsumeInput() || Character.isISOControl(c)) return false;
        String next = value + c;
        if (next.length() <= maxLength && filter.test(next)) value = next;
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        if (bordered) {
            g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x, ty = bordered ? y + (height - 8) / 2 : y;
        int end = g.drawString(font, value, tx, ty, textColor, true);
        if (isFocused()) g.fill(end, ty - 1, end + 1, ty + 9, 0xFFD0D0D0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
