// Stand-in for Minecraft: the client's view of its player's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public void setLocalMode(GameType mode) { localPlayerMode = mode; }

    public GameType getPlayerMode() { return localPlayerMode; }

    /** A slot click: run on the client's menu, then sent to the server's, which syncs back. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.containerMenu == null || player.containerMenu.containerId != containerId) return;
        player.containerMenu.clicked(slotId, button, type, player);
        // The server's menu is clicked directly here, in place of Minecraft's click packet.
        ServerPlayer sp = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(player.getUUID());
        if (sp != null && sp.containerMenu != null && sp.containerMenu.containerId == containerId) {
            sp.containerMenu.clicked(slotId, button, type, sp);
            sp.containerMenu.broadcastChanges();
        }
    }
}
