// Stand-in for NeoForge: the base class of every event posted on a bus.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
