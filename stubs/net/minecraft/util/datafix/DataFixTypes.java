// Stand-in for Minecraft: the kinds of saved data that data fixers update (no fixers run in the stand-in).
package net.minecraft.util.datafix;

public enum DataFixTypes { LEVEL, PLAYER, CHUNK, SAVED_DATA_COMMAND_STORAGE }
