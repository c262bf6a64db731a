// Stand-in for Minecraft: a player's connection; the client runs in the same process.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Mod payloads go through their codec to the client's handler; the client keeps no other server state here. */
    public void send(Packet<?> packet) {
        // Any other packet is dropped.
        if (packet instanceof ClientboundCustomPayloadPacket p) PacketDistributor.sendToPlayer(player, p.payload());
    }
}
