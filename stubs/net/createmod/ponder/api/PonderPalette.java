// Stand-in for Ponder: the colours of outlines and lines in a scene.
package net.createmod.ponder.api;

public enum PonderPalette {
    RED, GREEN, INPUT, OUTPUT
}
