// Stand-in for Minecraft: draws players with their player model.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.player.Player;

public class PlayerRenderer {
    private final PlayerModel<Player> model;

    public PlayerRenderer(PlayerModel<Player> model) {
        this.model = model;
    }

    public PlayerModel<Player> getModel() { return model; }
}
