// Stand-in for Minecraft's ClickEvent (class_2558).
package net.minecraft;

public class class_2558 {
    public enum class_2559 {
        field_11745("run_command"); // RUN_COMMAND

        public final String name;

        class_2559(String name) {
            this.name = name;
        }
    }

    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    public class_2559 method_10845() {
        return action;
    }

    public String method_10844() {
        return value;
    }
}
