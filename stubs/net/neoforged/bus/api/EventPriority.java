// Stand-in for NeoForge: the order in which listeners run, highest first.
package net.neoforged.bus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
