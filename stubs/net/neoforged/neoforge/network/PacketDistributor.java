// Stand-in for NeoForge: sends payloads; client and server share the process, so delivery is direct.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** From the client player to its player on the server. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player client = Minecraft.getInstance().player;
        if (client == null || ServerLifecycleHooks.getCurrentServer() == null)
            throw new IllegalStateException("Not connected to a server");
        ServerPlayer receiver = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(client.getUUID());
        if (receiver == null) throw new IllegalStateException("The server has no player " + client.getUUID());
        NetworkRegistry.deliver(payload, false, receiver);
        for (CustomPacketPayload p : payloads) NetworkRegistry.deliver(p, false, receiver);
    }

    /** Reaches the client only when it is that player's client (the stand-in has one client). */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player receiver = Minecraft.getInstance().player;
        if (receiver == null || !receiver.getUUID().equals(player.getUUID())) return;
        NetworkRegistry.deliver(payload, true, receiver);
        for (CustomPacketPayload p : payloads) NetworkRegistry.deliver(p, true, receiver);
    }
}
