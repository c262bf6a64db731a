package com.example.goingnuclear.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client to server: a button pressed on the desk or panel open at pos.
 * Desk actions are 0-5, panel actions 10-13; value is the rod setpoint for action 3.
 */
public record DeskActionPayload(BlockPos pos, int action, int value) implements CustomPacketPayload {

    /**
     * The id must match the registered one on both sides.
     */
    public static final Type<DeskActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("goingnuclear", "desk_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeskActionPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // The write order pos, action, value must equal the read order below. Both ints go
                // out as VarInts.
                buf.writeBlockPos(p.pos); buf.writeVarInt(p.action); buf.writeVarInt(p.value);
            },
            buf -> new DeskActionPayload(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
