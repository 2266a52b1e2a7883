package com.talsarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Drives the mod as the game does: its events get messages built from runs, as a server sends them. */
class HidePrefixClientTest {
    private static final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private static final List<class_2561> feedback = new ArrayList<>();

    @BeforeAll
    static void start() {
        new class_310(new class_320("Steve"));
        new HidePrefixClient().onInitializeClient();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
    }

    private static class_2561 receive(class_2561... runs) {
        class_5250 message = class_2561.method_43473();
        for (class_2561 run : runs) message.method_10852(run);
        return ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedMessage(message, false);
    }

    private static class_5250 run(String text, int rgb) {
        return class_2561.method_43470(text).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(rgb)));
    }

    private static class_5250 run(String text) {
        return class_2561.method_43470(text);
    }

    private static class_2583 styleOf(class_2561 text, String run) {
        return text.method_27658((style, t) -> t.equals(run) ? Optional.of(style) : Optional.empty(), class_2583.field_24360)
                .orElseThrow();
    }

    private static int deafen() {
        return dispatcher.execute("deafen", feedback::add);
    }

    @Test
    void rankLineLosesTagsAndTiersAndTheNameTakesTheRankColour() {
        class_2583 click = class_2583.field_24360.method_10958(new class_2558(class_2558.class_2559.field_11745, "/msg .Steve "));
        class_2561 shown = receive(run("[Admin III] ", 0xAA0000), run(".Steve").method_10862(click.method_10982(true)),
                run(" > ", 0x555555), run("hello .Alex"));
        assertEquals("Steve > hello Alex", shown.getString());
        class_2583 name = styleOf(shown, "Steve");
        assertEquals(0xAA0000, name.method_10973().method_27716());
        assertFalse(name.method_10984());
        assertEquals("/msg .Steve ", name.method_10970().method_10844());
        assertEquals("Steve left", receive(run(".Steve left the game")).getString());
        assertEquals("Steve > the mod is here", receive(run("[Admin] Steve"), run(" > "), run("the mod is here")).getString());
    }

    @Test
    void dmLineIsRebuiltWithTheLocalPlayerOnItsSide() {
        class_2561 incoming = receive(run("[DM] ", 0xAA00AA), run("from "), run(".Alex"), run(" > "), run("hi .Steve"));
        assertEquals("[DM] Alex [to Steve] > hi Steve", incoming.getString());
        assertTrue(styleOf(incoming, "[DM] ").method_10984());
        assertEquals(0xAA00AA, styleOf(incoming, "[DM] ").method_10973().method_27716());
        assertEquals(0x555555, styleOf(incoming, " > ").method_10973().method_27716());
        class_2561 outgoing = receive(run("[DM] ", 0xAA00AA), run("to .Alex"), run(" > "), run("yo"));
        assertEquals("[DM] Steve [to Alex] > yo", outgoing.getString());
        assertEquals("[DM] Alex [to Steve] > a [DM] tag",
                receive(run("[DM] "), run("from "), run(".Alex"), run(" > "), run("a [DM] tag")).getString());
        assertEquals("Alex > a [DM] tag", receive(run("[Admin] "), run(".Alex"), run(" > "), run("a [DM] tag")).getString());
    }

    @Test
    void discordLineBoldsTheNameAndMakesTheReplyAMention() {
        class_2561 shown = receive(run("[Discord] ", 0x5555FF), run("Alice"), run(" > "), run("(? Bob) hello"));
        assertEquals("Alice > @Bob hello", shown.getString());
        assertTrue(styleOf(shown, "Alice").method_10984());
        assertEquals("/msg Bob ", styleOf(shown, "@Bob ").method_10970().method_10844());
    }

    @Test
    void deafenMutesChatAndDiscordButNotDmsSleepOrJoins() {
        assertEquals(1, deafen());
        assertEquals(0xFF5555, styleOf(feedback.get(0), "Deafen mode enabled. Standard chat muted!").method_10973().method_27716());
        assertNull(receive(run("[Admin] "), run(".Alex"), run(" > "), run("hi")));
        assertNull(receive(run("[Discord] "), run("Alice says hi")));
        assertNotNull(receive(run("[DM] "), run("from "), run(".Alex"), run(" > "), run("hi")));
        assertNotNull(receive(run("[Admin] "), run(".Alex"), run(" > "), run("going to bed")));
        assertNotNull(receive(run("[Discord] "), run("Alice joined the game")));
        deafen();
        assertEquals(0x55FF55, styleOf(feedback.get(1), "Deafen mode disabled. Standard chat restored!").method_10973().method_27716());
        assertNotNull(receive(run("[Admin] "), run(".Alex"), run(" > "), run("hi")));
    }

    @Test
    void modernBetaAndEmptyMessagesPassUnchanged() {
        class_5250 staff = class_2561.method_43473().method_10852(run("[ModernBeta] ", 0xFF5555)).method_10852(run(".Alex"))
                .method_10852(run(" > ")).method_10852(run("hi"));
        assertSame(staff, ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedMessage(staff, false));
        class_5250 empty = class_2561.method_43473();
        assertSame(empty, ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedMessage(empty, false));
    }

    @Test
    void memberTextTurnsWhiteWhileNewbieTextStaysGray() {
        class_2561 member = receive(run("[Member] "), run(".Bob", 0xAAAAAA), run(" > "), run("hey", 0xAAAAAA));
        assertEquals(0xFFFFFF, styleOf(member, "Bob").method_10973().method_27716());
        assertEquals(0xFFFFFF, styleOf(member, "hey").method_10973().method_27716());
        class_2561 newbie = receive(run("[Newbie] "), run(".Bob", 0xAAAAAA), run(" > "), run("hey", 0xAAAAAA));
        assertEquals(0xFFFFFF, styleOf(newbie, "Bob").method_10973().method_27716());
        assertEquals(0xAAAAAA, styleOf(newbie, "hey").method_10973().method_27716());
    }

    @Test
    void aUrlIsNeverTakenAsTheName() {
        class_2583 bold = class_2583.field_24360.method_10982(true);
        class_2561 shown = receive(run("see https://x.io/.page ").method_10862(bold), run(".Steve").method_10862(bold));
        assertTrue(styleOf(shown, "see https://x.io/page ").method_10984());
        assertFalse(styleOf(shown, "Steve").method_10984());
    }
}
