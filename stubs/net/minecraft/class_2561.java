// Stand-in for Minecraft's Text (class_2561), with only the members the mod calls.
package net.minecraft;

import java.util.Optional;

public interface class_2561 {
    /** StyledVisitor: takes one run of text with its resolved style; a non-empty result stops the walk. */
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String text);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    class_2583 method_10866();

    default String getString() {
        StringBuilder builder = new StringBuilder();
        method_27658((style, text) -> {
            builder.append(text);
            return Optional.empty();
        }, class_2583.field_24360);
        return builder.toString();
    }
}
