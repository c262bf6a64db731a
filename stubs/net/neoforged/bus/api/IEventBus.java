// Stand-in for NeoForge: an event bus that listeners are added to and events are posted on.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The event type is read from the listener (a lambda or method reference). */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Adds every @SubscribeEvent method: static ones of a Class, instance ones of an object. */
    void register(Object target);

    <T extends Event> T post(T event);
}
