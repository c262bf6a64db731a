// Stand-in for Minecraft: text made of styled parts.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** Gives each part with its style to the consumer, in order, until it answers a value. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent);

    default String getString() {
        StringBuilder b = new StringBuilder();
        visit((style, text) -> {
            b.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return b.toString();
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
