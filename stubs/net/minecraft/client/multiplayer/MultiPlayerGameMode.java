// Stand-in for Minecraft: the client's view of its player's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public void setLocalMode(GameType mode) { localPlayerMode = mode; }

    public GameType getPlayerMode() { return localPlayerMode; }
}
