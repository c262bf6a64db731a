package com.example.goingnuclear.reactor;

/**
 * Marker of the blocks that make up a reactor shell. The controller's flood fill and shell check
 * follow only these, and ports never trade fluid with them.
 */
public interface ReactorPart {
}
