// Stand-in for Minecraft's Style (class_2583): colour, bold and click event, each unset until given.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null);

    private final class_5251 color;
    private final Boolean bold;
    private final class_2558 clickEvent;

    private class_2583(class_5251 color, Boolean bold, class_2558 clickEvent) {
        this.color = color;
        this.bold = bold;
        this.clickEvent = clickEvent;
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, clickEvent);
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold, clickEvent);
    }

    public class_2583 method_10977(class_124 formatting) {
        return method_27703(class_5251.method_27717(formatting.rgb));
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, clickEvent);
    }

    public class_2558 method_10970() {
        return clickEvent;
    }

    public class_5251 method_10973() {
        return color;
    }

    public boolean method_10984() {
        return Boolean.TRUE.equals(bold);
    }

    /** What this style leaves unset is taken from the parent. */
    public class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                clickEvent != null ? clickEvent : parent.clickEvent);
    }
}
