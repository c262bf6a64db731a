/*
 * Registers the mod's network payloads and their handlers. Four go server to client: they update
 * an open desk menu, open the fallout map, apply radiation data to the local player or start a
 * flash overlay. Two go client to server: a fallout map request and a desk or panel action. Every
 * handler defers its work with enqueueWork so it runs on the game thread. A fallout request is
 * answered by building a FalloutMapPayload from server state and sending it back to the same
 * player.
 */
package com.example.goingnuclear.net;

import com.example.goingnuclear.client.FalloutMapScreen;
import com.example.goingnuclear.client.FlashOverlay;
import com.example.goingnuclear.desk.ControlDeskBlockEntity;
import com.example.goingnuclear.desk.ControlDeskMenu;
import com.example.goingnuclear.desk.ControlPanelMenu;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.reactor.ControlPanelBlockEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {

    private ModNetwork() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string "1" for these payloads to be accepted
        // on a connection.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(DeskStatePayload.TYPE, DeskStatePayload.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                AbstractContainerMenu openMenu = ctx.player().containerMenu;
                // Updates are dropped unless the client still has a desk menu open at the same
                // position, so a packet arriving after the menu was closed or another desk was
                // opened changes nothing.
                if (openMenu instanceof ControlDeskMenu menu && menu.pos.equals(payload.pos())) {
                    menu.snapshot = payload.snapshot();
                    menu.histTemp = payload.temp();
                    menu.histPower = payload.power();
                    menu.histPressure = payload.pressure();
                    menu.events = payload.events();
                }
            });
        });
        registrar.playToClient(FalloutMapPayload.TYPE, FalloutMapPayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> FalloutMapScreen.show(payload)));
        registrar.playToServer(FalloutRequestPayload.TYPE, FalloutRequestPayload.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer player) {
                    // The reply goes only to the requesting player and is built from a fresh
                    // snapshot when the request is handled.
                    PacketDistributor.sendToPlayer(player, FalloutMapPayload.of(player));
                }
            });
        });
        registrar.playToClient(RadiationAttachments.Sync.TYPE, RadiationAttachments.Sync.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> payload.apply(ctx.player())));
        registrar.playToClient(FlashPayload.TYPE, FlashPayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> FlashOverlay.trigger(payload.ticks(), payload.strength())));
        // Client -> server: route the action to whichever desk-style menu is open.
        // The position is the authorisation - the player must actually have it open.
        registrar.playToServer(DeskActionPayload.TYPE, DeskActionPayload.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer player) {
                    AbstractContainerMenu openMenu = player.containerMenu;
                    // Control desk menu.
                    if (openMenu instanceof ControlDeskMenu menu && menu.pos.equals(payload.pos())) {
                        // The block entity is looked up again in the player's level, and if it is
                        // missing or of another type the action is dropped without a reply.
                        BlockEntity entity = player.level().getBlockEntity(payload.pos());
                        if (entity instanceof ControlDeskBlockEntity desk) {
                            desk.handleAction(payload.action(), payload.value());
                            return;
                        }
                    }
                    // Operator control panel.
                    // Same open-menu check for the operator panel; the panel action takes no
                    // value.
                    if (openMenu instanceof ControlPanelMenu menu && menu.pos.equals(payload.pos())) {
                        BlockEntity entity = player.level().getBlockEntity(payload.pos());
                        if (entity instanceof ControlPanelBlockEntity panel) {
                            panel.handleAction(payload.action());
                        }
                    }
                }
            });
        });
    }
}
