// Stand-in for Minecraft's Team (class_268), which decorates a member's name in the team's colour.
package net.minecraft;

public class class_268 {
    private final class_124 color;

    public class_268(class_124 color) {
        this.color = color;
    }

    public class_5250 method_1198(class_2561 name) {
        return class_2561.method_43473().method_10852(name).method_27692(color);
    }
}
