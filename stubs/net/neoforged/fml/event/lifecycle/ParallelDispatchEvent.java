// Stand-in for NeoForge: a loading-stage event that can queue work for the main thread.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    /** The stand-in dispatches on the main thread, so the work runs at once. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // A throwing task throws out of this call, not into the returned future as in NeoForge.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
