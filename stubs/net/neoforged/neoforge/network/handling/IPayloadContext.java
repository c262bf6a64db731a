// Stand-in for NeoForge: what a payload handler knows about the payload it handles.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on the receiving side: the server player for serverbound, the client player for clientbound. */
    Player player();

    /** Runs the work on the main thread; the stand-in handles payloads there already, so it runs now. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
