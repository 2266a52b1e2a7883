package net.fabricmc.loader;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Starts the mod as the README does, once, since Mixin starts once per JVM; each test reads what was shown. */
class LauncherTest {
    private static List<String> screen;

    @BeforeAll
    static void start() throws Exception {
        String typed = String.join("\n",
                "{\"text\":\"\",\"extra\":[{\"text\":\"[Admin] \"},{\"text\":\".Alex\"},{\"text\":\" > \"},{\"text\":\"hi\"}]}",
                "/deafen", "nametag .Steve", "waypoint ..Home", "waypoint Base.Home");
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(typed.getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(shown, true, StandardCharsets.UTF_8));
        try {
            Launcher.main(new String[] {"Steve"});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        screen = shown.toString(StandardCharsets.UTF_8).lines().toList();
    }

    @Test
    void entrypointFromModJsonRegistersTheChatHandlerAndDeafen() {
        assertTrue(screen.contains("{\"text\":\"\",\"extra\":[{\"text\":\"Alex\",\"color\":\"#AA0000\"},{\"text\":\" > \"},{\"text\":\"hi\"}]}"), screen::toString);
        assertTrue(screen.contains("{\"text\":\"\",\"extra\":[{\"text\":\"Deafen mode enabled. Standard chat muted!\",\"color\":\"#FF5555\"}]}"),
                screen::toString);
    }

    @Test
    void nameTagsLoseTheirDot() {
        assertTrue(screen.contains("{\"text\":\"\",\"extra\":[{\"text\":\"Steve\",\"color\":\"#FFAA00\"}]}"), screen::toString);
    }

    @Test
    void waypointLabelsLoseTheirDotPrefix() {
        assertTrue(screen.contains(".Home"), screen::toString);
        assertTrue(screen.contains("BaseHome"), screen::toString);
    }
}
