/*
 * Rewrites incoming game messages on the client before they are shown, and adds a /deafen toggle
 * that hides ordinary chat. Each message is split into styled text runs and scanned once for
 * markers: a [DM] tag, a ">" or "⸝" separator, a [ModernBeta] tag, or a mention of discord. The
 * message is then muted, passed through unchanged, rebuilt as a direct-message line, or rebuilt
 * with its rank tags removed and the player name recolored. Words that start with a dot lose that
 * dot in the rebuilt lines. The static deafen flag is the only state shared between the command
 * and the message hook.
 */
package com.talsarex;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Cleans up client-side chat messages before they are displayed.
 * Strips rank prefixes and Bedrock name dots, reformats [DM] messages, and manages
 * the /deafen chat-muting command.
 */
public class HidePrefixClient implements ClientModInitializer {
    /**
     * Exact RGB value. It is compared against run colors on member lines and is also used as the
     * newbie name color.
     */
    public static final int MINECRAFT_GRAY_VALUE = 0xAAAAAA; // 11184810
    /**
     * Flipped by /deafen and read by shouldMuteMessage. It lives only in this static field, so it
     * is false again on every launch.
     */
    private static boolean isDeafened = false;

    /**
     * Registers the deafen command and sends every incoming game message through
     * cleanChatOnlyComponent. A null result from the cleaner is handed straight back to the event.
     */
    @Override
    public void onInitializeClient() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            registerDeafenCommand(dispatcher);
        });

        ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) -> {
            if (message == null) return null;
            return cleanChatOnlyComponent(message);
        });
    }

    /**
     * Returns null to mute the message, the original component to leave it alone, or a newly built
     * tree. Text is copied run by run with each run's style, so colors and click actions carry
     * over except where they are replaced on purpose.
     */
    private static class_2561 cleanChatOnlyComponent(class_2561 component) {
        if (component == null) return null;
        List<TextNode> nodes = new ArrayList<>();
        boolean isDM = false;
        boolean hasChatSeparator = false;
        boolean hasModernBeta = false;
        boolean isDiscord = false;
        // Collects every non-empty run into the nodes list. Returning an empty Optional keeps the
        // walk going to the end. The join/leave shortening only works when the whole phrase sits
        // in one run, and at most one of the two phrases is replaced per run.
        component.method_27658((currentStyle, text) -> {
            if (text != null && !text.isEmpty()) {
                String modifiedText = text;
                if (modifiedText.contains("joined the game")) {
                    modifiedText = modifiedText.replace("joined the game", "joined");
                } else if (modifiedText.contains("left the game")) {
                    modifiedText = modifiedText.replace("left the game", "left");
                }
                nodes.add(new TextNode(currentStyle, modifiedText));
            }
            return Optional.empty();
        }, component.method_10866());
        // Holds the index of the last run that is exactly a separator. It stays -1 when the line
        // has none.
        int chatSeparatorIndex = -1;

for (int i = 0; i < nodes.size(); i++) {
    String cleanedText = nodes.get(i).text.trim();
    // [DM] only counts before the first separator. A player typing "[DM]" in the message body
    // therefore does not turn the line into a DM.
    if (!hasChatSeparator && cleanedText.contains("[DM]")) {
        isDM = true;
    }
    if (cleanedText.equals(">") || cleanedText.equals("⸝")) {
        hasChatSeparator = true;
        chatSeparatorIndex = i;
    }
    if (cleanedText.contains("[ModernBeta]")) {
        hasModernBeta = true;
    }
    String lowerClean = cleanedText.toLowerCase();
    // The discord marker follows the same rule: only text before the separator counts. The check
    // is a case-insensitive substring match.
    if (!hasChatSeparator && lowerClean.contains("discord")) {
        isDiscord = true;
    }
}

// Muting is decided before any rebuilding. It is checked against the whole flattened text of the
// original message, not the shortened join/leave wording.
if (shouldMuteMessage(isDM, hasChatSeparator, isDiscord, component.getString())) {
    return null;
}

// Pass [ModernBeta] staff messages through unchanged
if (hasModernBeta) {
    return component;
}

        // Rebuild [DM] messages with the local player's name on its side
        if (isDM) {
            // Rebuilds a DM line as "[DM] sender [to receiver] > text". The local player fills
            // whichever side the server's "to"/"from" wording leaves open. The purple style
            // defaults to the empty style until a [DM] run supplies its own.
            class_5250 dmTree = class_2561.method_43473();
            String targetPlayerName = "Unknown";
            StringBuilder rawMessagePayload = new StringBuilder();
            class_2583 serverPurpleStyle = class_2583.field_24360;
            
            boolean isIncoming = true;
            boolean foundDirection = false;
            int nameNodeIndex = -1;

            String localPlayerName = "Player";
            // Uses the local account name when the lookup is non-null, otherwise the placeholder
            // "Player" stays. A leading dot is removed either way.
            if (class_310.method_1551().method_1548() != null) {
                localPlayerName = class_310.method_1551().method_1548().method_1676();
                if (localPlayerName.startsWith(".")) localPlayerName = localPlayerName.substring(1);
            }

            // Trace for runs "[DM] ", "to ", ".Steve", " > ", "hi". "to " leaves nothing once the
            // word is removed, so the name comes from the next run and nameNodeIndex is 2. Steve
            // becomes the receiver. The " > " run is skipped as a separator and "hi" becomes the
            // payload.
            for (int i = 0; i < nodes.size(); i++) {
                String txt = nodes.get(i).text;
                String lowerTxt = txt.toLowerCase();

                if (!foundDirection && txt.contains("[DM]")) {
                    serverPurpleStyle = nodes.get(i).style;
                    continue;
                }

                if (!foundDirection) {
                    // Matches "to " anywhere in the run, case-insensitively. The first run that
                    // matches fixes the direction. When text such as "to Steve" remains after the
                    // word is removed, that remainder is the name.
                    if (lowerTxt.contains("to ")) {
                        String residue = txt.replaceAll("(?i)to\\s+", "").trim();
                        if (residue.isEmpty() && i + 1 < nodes.size()) {
                            targetPlayerName = nodes.get(i + 1).text.trim();
                            nameNodeIndex = i + 1;
                        } else {
                            targetPlayerName = residue;
                            nameNodeIndex = i;
                        }
                        isIncoming = false;
                        foundDirection = true;
                        continue;
                    } else if (lowerTxt.contains("from ")) {
                        String residue = txt.replaceAll("(?i)from\\s+", "").trim();
                        if (residue.isEmpty() && i + 1 < nodes.size()) {
                            targetPlayerName = nodes.get(i + 1).text.trim();
                            nameNodeIndex = i + 1;
                        } else {
                            targetPlayerName = residue;
                            nameNodeIndex = i;
                        }
                        isIncoming = true;
                        foundDirection = true;
                        continue;
                    }
                }

                // Grab everything written past the name
                if (foundDirection && i > nameNodeIndex) {
                    String trimmed = txt.trim();
                    if (!trimmed.equals(">") && !trimmed.equals("⸝")) {
                        // Whitespace-only runs are dropped until real text has been collected.
                        // Spaces between words are kept, but leading padding is not.
                        if (!trimmed.isEmpty() || rawMessagePayload.length() != 0) {
                            rawMessagePayload.append(txt); // Collects raw typing/spaces
                        }
                    }
                }
            }

            // Receiver names lose one leading dot, so ".Steve" is shown as "Steve".
            if (targetPlayerName.startsWith(".")) targetPlayerName = targetPlayerName.substring(1);

            class_2583 boldPurple = serverPurpleStyle.method_10982(true);
            class_2583 regularPurple = serverPurpleStyle.method_10982(false);

            // Only the "[DM] " tag keeps bold. The names and the text use the same server style
            // with bold turned off.
            dmTree.method_10852(class_2561.method_43470("[DM] ").method_10862(boldPurple));
            
            if (!isIncoming) {
                dmTree.method_10852(class_2561.method_43470(localPlayerName).method_10862(regularPurple));
                dmTree.method_10852(class_2561.method_43470(" [to " + targetPlayerName + "]").method_10862(regularPurple));
            } else {
                dmTree.method_10852(class_2561.method_43470(targetPlayerName).method_10862(regularPurple));
                dmTree.method_10852(class_2561.method_43470(" [to " + localPlayerName + "]").method_10862(regularPurple));
            }

            // The separator uses a fresh style with a fixed formatting color, so it does not
            // inherit the purple style.
            dmTree.method_10852(class_2561.method_43470(" > ").method_10862(class_2583.field_24360.method_10977(class_124.field_1063)));

            // Clean and append the rest of the message text
            String cleanMessageText = rawMessagePayload.toString();
            // Removes one stray separator character the payload may start with, then trims the
            // spaces around the text.
            if (cleanMessageText.startsWith(">") || cleanMessageText.startsWith("⸝")) {
                cleanMessageText = cleanMessageText.substring(1);
            }
            cleanMessageText = cleanMessageText.trim();
            
            // Strip Bedrock leading dots from inside the remaining text payload
            if (cleanMessageText.contains(".")) {
                // Drops a dot that begins a word at the start or after whitespace or punctuation.
                // "hi .Alex" becomes "hi Alex", while "a.b" is left unchanged because the dot
                // follows a letter.
                cleanMessageText = cleanMessageText.replaceAll("(?<=^|\\s|\\W)\\.(\\w+)", "$1");
            }

            dmTree.method_10852(class_2561.method_43470(cleanMessageText).method_10862(regularPurple));
            return dmTree;
        }

        class_2583 assignedNameStyle = null;
        boolean lineHasMember = false;
        boolean lineHasNewbie = false;
        // Rank detection only looks at runs before the last separator. The loop also stops early
        // at the first run that contains a separator character.
        int maxScanLimit = chatSeparatorIndex != -1 ? chatSeparatorIndex : nodes.size();
        
        // Pick the name color from the rank text that precedes the separator
        for (int i = 0; i < maxScanLimit; i++) {
            String txt = nodes.get(i).text;
            String lowerText = txt.toLowerCase();

            if (txt.contains(">") || txt.contains("⸝")) break;

            // Within one run, the first keyword in this chain wins: "Premium Member" takes the
            // first color and does not set lineHasMember. A later run that matches overwrites an
            // earlier one. The checks are substring matches, so "developer" counts as "dev".
            if (lowerText.contains("premium") || lowerText.contains("premiun")) {
                assignedNameStyle = nodes.get(i).style.method_27703(class_5251.method_27717(0xFFAA00)).method_10982(false);
            } else if (lowerText.contains("donator")) {
                assignedNameStyle = nodes.get(i).style.method_27703(class_5251.method_27717(0x55FF55)).method_10982(false);
            } else if (lowerText.contains("whale")) {
                assignedNameStyle = nodes.get(i).style.method_27703(class_5251.method_27717(0x5555FF)).method_10982(false);
            } else if (lowerText.contains("media")) {
                assignedNameStyle = nodes.get(i).style.method_27703(class_5251.method_27717(0xA800A8)).method_10982(false);
            } else if (lowerText.contains("mbyt")) {
                assignedNameStyle = nodes.get(i).style.method_27703(class_5251.method_27717(0xFF55FF)).method_10982(false);
            } else if (lowerText.contains("admin")) {
                assignedNameStyle = nodes.get(i).style.method_27703(class_5251.method_27717(0xAA0000)).method_10982(false);
            } else if (lowerText.contains("owner")) {
                assignedNameStyle = nodes.get(i).style.method_27703(class_5251.method_27717(0x00A8A8)).method_10982(false);
            } else if (lowerText.contains("event")) {
                assignedNameStyle = nodes.get(i).style.method_27703(class_5251.method_27717(0xFF55FF)).method_10982(false);
            } else if (lowerText.contains("dev")) {
                assignedNameStyle = nodes.get(i).style.method_27703(class_5251.method_27717(0xFF55FF)).method_10982(false);
            } else if (lowerText.contains("mod")) {
                assignedNameStyle = nodes.get(i).style.method_27703(class_5251.method_27717(0xFF5555)).method_10982(false);
            } else if (lowerText.contains("member")) {
                // Member and newbie lines are remembered so that the name, and for members the
                // gray text, can be switched to a fixed formatting color later on.
                assignedNameStyle = nodes.get(i).style.method_27703(class_5251.method_27717(0xFFFFFF)).method_10982(false);
                lineHasMember = true;
            } else if (lowerText.contains("newbie")) {
                assignedNameStyle = nodes.get(i).style.method_27703(class_5251.method_27717(MINECRAFT_GRAY_VALUE)).method_10982(false);
                lineHasNewbie = true;
            }
        }

        String pendingMentionUser = null;
        if (isDiscord) {
            // Finds the first "(? name)" reply marker, for example "(? Alex)" yields "Alex". The
            // marker is then cut out of its run so it is not shown twice.
            Pattern replyPattern = Pattern.compile("\\(\\?\\s*([a-zA-Z0-9_.]+)\\)");
            for (int i = 0; i < nodes.size(); i++) {
                TextNode node = nodes.get(i);
                Matcher m = replyPattern.matcher(node.text);
                if (m.find()) {
                    pendingMentionUser = m.group(1);
                    String cleanedText = node.text.replace(m.group(0), "").trim();
                    nodes.set(i, new TextNode(node.style, cleanedText));
                    break;
                }
            }
        }

        // nodeIndex goes up on every path, including skipped runs. That keeps it equal to the list
        // index, which chatSeparatorIndex and the six-run window depend on.
        class_5250 newTree = class_2561.method_43473();
        boolean processedPlayerName = false;
        int nodeIndex = 0;

        for (TextNode node : nodes) {
            String txt = node.text;
            class_2583 style = node.style;
            String lowerTxt = txt.toLowerCase();
            String trimmedTxt = txt.trim().replaceAll("[\\[\\]]", "");
            boolean isInitialNode = nodeIndex < 6;

            // On discord lines, every run before the name that mentions discord or holds a bracket
            // is replaced by empty text with the same style.
            if (isDiscord && !processedPlayerName && (lowerTxt.contains("discord") || txt.contains("[") || txt.contains("]"))) {
                newTree.method_10852(class_2561.method_43470("").method_10862(style));
                nodeIndex++;
                continue;
            }

            if (hasChatSeparator && isInitialNode && !processedPlayerName) {
                // Turns "[Premium II]" into "Premium II] ", so a space still follows the tag once
                // the brackets are removed below.
                if (txt.contains("]")) txt = txt.replace("]", "] ");
                if (txt.contains("[")) txt = txt.replace("[", "");
            }

            if (hasChatSeparator && isInitialNode && !processedPlayerName) {
                txt = txt.replaceAll("[\\[\\]]", "");
                // Removes whole words made of I, V and X (in any case) or superscript characters,
                // together with the spaces after them. For example, "Premium II " becomes "Premium
                // ".
                txt = txt.replaceAll("(?i)\\b[IVX¹²³⁴⁵⁶⁷⁸⁹⁰⁺⁻⁼⁽⁾]+\\b\\s*", "");
                // Anchored to the start of the run, so a rank word is only removed when it leads
                // the run. "Premium " becomes empty here.
                txt = txt.replaceAll("(?i)^(discord|premium|premiun|donator|whale|media|admin|owner|mod|dev|member|event|mbyt|modern|beta|newbie)\\b\\s*", "");
                // Removes leading symbols but keeps a leading dot, so a dot-prefixed name still
                // reaches the name check below.
                txt = txt.replaceAll("^[^a-zA-Z0-9_.]+", "");
                txt = txt.stripLeading(); 

                trimmedTxt = txt.trim();
                lowerTxt = txt.toLowerCase();

                // A run emptied by tag stripping is kept as empty text with its style, and is
                // never taken to be the player name.
                if (trimmedTxt.isEmpty()) {
                    newTree.method_10852(class_2561.method_43470("").method_10862(style));
                    nodeIndex++;
                    continue;
                }
            }

            // After the separator, a pending reply mention is added as "@name ". Clicking it uses
            // a "/msg name " command.
            if (txt.trim().equals(">") || txt.trim().equals("⸝")) {
                newTree.method_10852(class_2561.method_43470(txt).method_10862(style));
                if (pendingMentionUser != null) {
                    class_2583 mentionStyle = class_2583.field_24360.method_10977(class_124.field_1065).method_10982(false)
                            .method_10958(new class_2558(class_2558.class_2559.field_11745, "/msg " + pendingMentionUser + " "));
                    newTree.method_10852(class_2561.method_43470("@" + pendingMentionUser + " ").method_10862(mentionStyle));
                    pendingMentionUser = null;
                }
                nodeIndex++;
                continue;
            }

            // The name is the first run that holds a dot-prefixed word. On separator lines, any
            // run before the separator also qualifies.
            if (!processedPlayerName && (isBedrockTarget(txt) || (hasChatSeparator && nodeIndex < chatSeparatorIndex))) {
                // Picks only the first qualifying run. On separator lines every run before the
                // separator qualifies, so the first one left after tag stripping becomes the name.
                String cleanName = txt.replaceAll("(?<=^|\\s|\\W)\\.(\\w+)", "$1");
                // Keeps the run's own style, including any click action, but takes the color from
                // the rank run when one was found. Bold is turned off.
                class_2583 interactiveStyle = (hasChatSeparator && assignedNameStyle != null) 
                        ? style.method_27703(assignedNameStyle.method_10973()).method_10982(false)
                        : style.method_10982(false);

                // Member and newbie names ignore the rank color and use a fixed formatting color.
                if (hasChatSeparator && (lineHasMember || lineHasNewbie)) {
                    interactiveStyle = interactiveStyle.method_10977(class_124.field_1068).method_10982(false);
                }

                if (isDiscord) interactiveStyle = interactiveStyle.method_10982(true);

                // Puts the run's own click action back on the name, using its original command
                // text, but only when that command has the matched action type and contains a dot.
                if (style.method_10970() != null && style.method_10970().method_10845() == class_2558.class_2559.field_11745) {
                    String originalCommandValue = style.method_10970().method_10844();
                    if (originalCommandValue != null && originalCommandValue.contains(".")) {
                        interactiveStyle = interactiveStyle.method_10958(new class_2558(class_2558.class_2559.field_11745, originalCommandValue));
                    }
                }

                newTree.method_10852(class_2561.method_43470(cleanName).method_10862(interactiveStyle));
                processedPlayerName = true;
                nodeIndex++;
                continue;
            }

            class_2583 textStyle = style;
            // Body text gets the same dot removal as the name, so ".Alex said hi" shows as "Alex
            // said hi".
            if (txt.contains(".")) txt = txt.replaceAll("(?<=^|\\s|\\W)\\.(\\w+)", "$1");

            // On member lines that are not newbie lines, text whose color exactly equals
            // MINECRAFT_GRAY_VALUE is switched to the fixed formatting color.
            if (hasChatSeparator && lineHasMember && !lineHasNewbie && textStyle.method_10973() != null && textStyle.method_10973().method_27716() == MINECRAFT_GRAY_VALUE) {
                textStyle = textStyle.method_10977(class_124.field_1068);
            }

            // If no separator run came after the name, the reply mention goes in front of the
            // first body run instead.
            if (processedPlayerName && pendingMentionUser != null) {
                class_2583 mentionStyle = class_2583.field_24360.method_10977(class_124.field_1065).method_10982(false)
                        .method_10958(new class_2558(class_2558.class_2559.field_11745, "/msg " + pendingMentionUser + " "));
                newTree.method_10852(class_2561.method_43470("@" + pendingMentionUser + " ").method_10862(mentionStyle));
                pendingMentionUser = null;
            }
            newTree.method_10852(class_2561.method_43470(txt).method_10862(textStyle));
            nodeIndex++;
        }

        // If stripping left no visible text, the untouched original is shown instead of an empty
        // line.
        return newTree.getString().isEmpty() ? component : newTree;
    }

    /**
     * Copies each run of the component with its style into a new tree, removing dots that begin
     * words. Runs without a dot are copied unchanged.
     */
    public static class_2561 safeCleanComponent(class_2561 component) {
        if (component == null) return null;
        class_5250 newTree = class_2561.method_43473();
        component.method_27658((style, text) -> {
            if (text != null && text.contains(".")) {
                String cleanText = text.replaceAll("(?<=^|\\s|\\W)\\.(\\w+)", "$1");
                newTree.method_10852(class_2561.method_43470(cleanText).method_10862(style));
            } else {
                newTree.method_10852(class_2561.method_43470(text).method_10862(style));
            }
            return Optional.empty();
        }, component.method_10866());
        return newTree;
    }

    public static void registerDeafenCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommandManager.literal("deafen").executes(context -> {
            // Each call flips the flag and tells the player the new state. It always returns 1.
            isDeafened = !isDeafened;
            if (isDeafened) {
                context.getSource().sendFeedback(class_2561.method_43470("Deafen mode enabled. Standard chat muted!").method_27692(class_124.field_1061));
            } else {
                context.getSource().sendFeedback(class_2561.method_43470("Deafen mode disabled. Standard chat restored!").method_27692(class_124.field_1060));
            }
            return 1;
        }));
    }

    /**
     * Never mutes while deafen is off, and never mutes DMs. Otherwise it mutes only separator chat
     * lines and discord lines.
     */
    public static boolean shouldMuteMessage(boolean isDM, boolean isChatLine, boolean isDiscord, String fullText) {
        if (!isDeafened) return false;
        if (isDM) return false;

        String lowerText = fullText.toLowerCase();
        // These are substring checks on the lowercased text. "Steve > going to bed" is therefore
        // kept, and so is any line where "bed" or "left" appears inside another word.
        if (lowerText.contains("sleep") || lowerText.contains("slumber") || lowerText.contains("bed")) return false;
        if (lowerText.contains("left") || lowerText.contains("joined")) return false;

        return isChatLine || isDiscord;
    }

    private static boolean isBedrockTarget(String text) {
        if (text == null || !text.contains(".")) return false;
        if (text.contains("http://") || text.contains("https://") || text.contains("www.")) return false;
        return text.matches(".*(?<=^|\\s|\\W)\\.(\\w+).*");
    }
}
