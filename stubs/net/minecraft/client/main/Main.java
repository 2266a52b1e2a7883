// Stand-in for the game itself: a client that reads lines typed on standard input and prints, one line each, what
// the screen would show. Chat and name tags are read and printed as JSON text, the chat format a server sends.
package net.minecraft.client.main;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_268;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import xaero.common.minimap.waypoints.Waypoint;

public class Main {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final PrintStream SCREEN = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    /**
     * Lines typed: "/command" in the chat box, "nametag NAME", "waypoint NAME", or a game message as JSON text.
     */
    public static void main(String[] args) throws IOException {
        new class_310(new class_320(args[0]));
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (line.startsWith("/")) {
                    dispatcher.execute(line.substring(1), Main::show);
                } else if (line.startsWith("nametag ")) {
                    show(new class_268(class_124.field_1065).method_1198(class_2561.method_43470(line.substring(8))));
                } else if (line.startsWith("waypoint ")) {
                    SCREEN.println(new Waypoint(line.substring(9)).getLocalizedName());
                } else if (!line.isBlank()) {
                    class_2561 message = ClientReceiveMessageEvents.MODIFY_GAME.invoker()
                            .modifyReceivedMessage(parse(JsonParser.parseString(line)), false);
                    if (message != null) show(message);
                }
            } catch (RuntimeException e) {
                System.err.println(e.getMessage());
            }
        }
    }

    private static class_5250 parse(JsonElement json) {
        if (json.isJsonPrimitive()) return class_2561.method_43470(json.getAsString());
        JsonObject object = json.getAsJsonObject();
        class_2583 style = class_2583.field_24360;
        if (object.has("color")) {
            style = style.method_27703(class_5251.method_27717(Integer.parseInt(object.get("color").getAsString().substring(1), 16)));
        }
        if (object.has("bold")) style = style.method_10982(object.get("bold").getAsBoolean());
        if (object.has("clickEvent")) {
            JsonObject click = object.getAsJsonObject("clickEvent");
            for (class_2558.class_2559 action : class_2558.class_2559.values()) {
                if (action.name.equals(click.get("action").getAsString())) {
                    style = style.method_10958(new class_2558(action, click.get("value").getAsString()));
                }
            }
        }
        class_5250 text = class_2561.method_43470(object.has("text") ? object.get("text").getAsString() : "").method_10862(style);
        if (object.has("extra")) {
            for (JsonElement extra : object.getAsJsonArray("extra")) text.method_10852(parse(extra));
        }
        return text;
    }

    // Prints each visible run with its resolved style, as the extras of an empty root.
    private static void show(class_2561 text) {
        JsonArray runs = new JsonArray();
        text.method_27658((style, run) -> {
            if (!run.isEmpty()) {
                JsonObject json = new JsonObject();
                json.addProperty("text", run);
                if (style.method_10973() != null) {
                    json.addProperty("color", String.format("#%06X", style.method_10973().method_27716()));
                }
                if (style.method_10984()) json.addProperty("bold", true);
                if (style.method_10970() != null) {
                    JsonObject click = new JsonObject();
                    click.addProperty("action", style.method_10970().method_10845().name);
                    click.addProperty("value", style.method_10970().method_10844());
                    json.add("clickEvent", click);
                }
                runs.add(json);
            }
            return Optional.empty();
        }, class_2583.field_24360);
        JsonObject root = new JsonObject();
        root.addProperty("text", "");
        root.add("extra", runs);
        SCREEN.println(GSON.toJson(root));
    }
}
