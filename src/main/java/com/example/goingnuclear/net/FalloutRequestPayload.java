package com.example.goingnuclear.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: the open fallout map asks for a fresh grid around the sender. Carries nothing. */
public record FalloutRequestPayload() implements CustomPacketPayload {

    public static final Type<FalloutRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("goingnuclear", "fallout_request"));

    /**
     * Zero bytes go on the wire. The payload type alone marks the request.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FalloutRequestPayload> CODEC =
            StreamCodec.of((buf, p) -> {}, buf -> new FalloutRequestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
