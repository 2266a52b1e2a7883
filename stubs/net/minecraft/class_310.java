// Stand-in for Minecraft's MinecraftClient (class_310): the running client and its session.
package net.minecraft;

public class class_310 {
    private static class_310 instance;
    private final class_320 session;

    public class_310(class_320 session) {
        this.session = session;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_320 method_1548() {
        return session;
    }
}
