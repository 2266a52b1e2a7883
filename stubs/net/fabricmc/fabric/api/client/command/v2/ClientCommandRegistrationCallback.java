// Stand-in for Fabric API's client command registration event (command API v2).
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;

public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess) -> {
        for (ClientCommandRegistrationCallback listener : listeners) listener.register(dispatcher, registryAccess);
    });

    // registryAccess stands for the game's command registry access, which the mod does not use.
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}
