// Stand-in for Minecraft: the style of a text part (its colour; the mod sets no other style).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor getColor) {
    public static final Style EMPTY = new Style(null);

    /**
     * A null format throws here; Minecraft's Style gives no colour for null.
     */
    public Style withColor(ChatFormatting f) { return new Style(new TextColor(f.getColor())); }

    public Style withColor(int rgb) { return new Style(new TextColor(rgb)); }

    /** This style with the parent's colour where this one has none. */
    public Style applyTo(Style parent) { return getColor != null ? this : parent; }
}
