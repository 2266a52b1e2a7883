// Stand-in for Fabric API's ClientReceiveMessageEvents (message API v1), with MODIFY_GAME only.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    // Each listener gets the previous one's result; a null result means the message is not shown.
    public static final Event<ModifyGame> MODIFY_GAME = new Event<>(listeners -> (message, overlay) -> {
        for (ModifyGame listener : listeners) message = listener.modifyReceivedMessage(message, overlay);
        return message;
    });

    public interface ModifyGame {
        class_2561 modifyReceivedMessage(class_2561 message, boolean overlay);
    }
}
