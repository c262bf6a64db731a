/*
 * Carries a flash's length and peak strength from server to client. The codec writes ticks as a
 * VarInt and then strength as a float.
 */
package com.example.goingnuclear.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: a blinding flash lasting ticks, strength 0..1 at its peak. */
public record FlashPayload(int ticks, float strength) implements CustomPacketPayload {

    public static final Type<FlashPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("goingnuclear", "flash"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FlashPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.ticks); buf.writeFloat(p.strength);
            },
            buf -> new FlashPayload(buf.readVarInt(), buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
