// Stand-in for Minecraft's MutableText (class_5250): a run of literal text, its style and its siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_5250 implements class_2561 {
    private final String text;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String text) {
        this.text = text;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_10977(formatting));
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    // Visits this run, then each sibling's tree, with styles resolved against their parents'.
    @Override
    public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 parentStyle) {
        class_2583 resolved = style.withParent(parentStyle);
        Optional<T> result = visitor.accept(resolved, text);
        for (int i = 0; result.isEmpty() && i < siblings.size(); i++) {
            result = siblings.get(i).method_27658(visitor, resolved);
        }
        return result;
    }
}
