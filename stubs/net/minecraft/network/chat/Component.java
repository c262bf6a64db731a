// Stand-in for Minecraft: chat text (literal or translated), with style and appended parts.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    Style getStyle();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent empty() { return literal(""); }

    /** Keeps the key and args; the text is read from the lang file when shown (the key when it has none). */
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
