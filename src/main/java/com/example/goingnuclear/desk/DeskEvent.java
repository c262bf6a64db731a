package com.example.goingnuclear.desk;

/**
 * One annunciator log line: game time in whole seconds, the event's lang
 * key, and an argument (a reactor state lang key, or empty).
 */
public record DeskEvent(int seconds, String key, String arg) {
}
