// Stand-in for Minecraft: a component that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }

    public Object[] getArgs() { return args; }

    @Override
    public Style getStyle() { return style; }

    public MutableComponent setStyle(Style s) {
        style = s;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting f) { return setStyle(style.withColor(f)); }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) { return append(Component.literal(s)); }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    /** Own text: the literal, or the translation with its %s / %n$s args filled in (as text). */
    private String ownText() {
        if (key == null) return text;
        String fmt = Language.getInstance().getOrDefault(key);
        StringBuilder b = new StringBuilder();
        int next = 0;
        for (int i = 0; i < fmt.length(); i++) {
            char ch = fmt.charAt(i);
            // A trailing % and any sequence but %%, %s or %n$s stay as written; the game shows the
            // whole format unfilled instead.
            if (ch != '%' || i + 1 >= fmt.length()) {
                b.append(ch);
                continue;
            }
            int j = i + 1;
            while (j < fmt.length() && Character.isDigit(fmt.charAt(j))) j++;
            if (fmt.charAt(i + 1) == '%') {
                b.append('%');
                i++;
            } else if (j < fmt.length() && fmt.charAt(j) == 's' && j == i + 1) {
                b.append(arg(next++));
                i = j;
            } else if (j + 1 < fmt.length() && fmt.charAt(j) == '$' && fmt.charAt(j + 1) == 's') {
                b.append(arg(Integer.parseInt(fmt.substring(i + 1, j)) - 1));
                i = j + 1;
            } else {
                b.append(ch);
            }
        }
        return b.toString();
    }

    private String arg(int i) {
        // Out-of-range index: empty here; the game shows the unfilled format.
        if (i < 0 || i >= args.length) return "";
        Object a = args[i];
        // Component args are flattened, losing their style; the game keeps them styled.
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style s = style.applyTo(parent);
        Optional<T> r = consumer.accept(s, ownText());
        for (int i = 0; r.isEmpty() && i < siblings.size(); i++) r = siblings.get(i).visit(consumer, s);
        return r;
    }

    @Override
    public String toString() { return getString(); }
}
