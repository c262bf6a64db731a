/*
 * Packs a desk's view of its reactor into one record for the client, with a stream codec written
 * field by field. The encoder writes the position, then the snapshot through ReactorSnapshot's own
 * codec, then the three histories, then a count and the events. The decoder reads the same fields
 * in the same order. Any field added to one lambda must be added at the same place in the other.
 */
package com.example.goingnuclear.net;

import com.example.goingnuclear.desk.DeskEvent;
import com.example.goingnuclear.reactor.ReactorSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server to client, every 5 ticks while a desk is open: the reactor readings,
 * the 60-second histories (oldest first) and the newest log events.
 */
public record DeskStatePayload(BlockPos pos, ReactorSnapshot snapshot, float[] temp, float[] power,
                               float[] pressure, List<DeskEvent> events) implements CustomPacketPayload {

    public static final Type<DeskStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("goingnuclear", "desk_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeskStatePayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBlockPos(p.pos);
                ReactorSnapshot.CODEC.encode(buf, p.snapshot);
                writeFloats(buf, p.temp);
                writeFloats(buf, p.power);
                writeFloats(buf, p.pressure);
                // The count tells the decoder how many events follow. An empty list writes 0 and
                // decodes to an empty list.
                buf.writeVarInt(p.events.size());
                for (DeskEvent e : p.events) {
                    buf.writeVarInt(e.seconds());
                    buf.writeUtf(e.key());
                    buf.writeUtf(e.arg());
                }
            },
            buf -> {
                BlockPos pos = buf.readBlockPos();
                ReactorSnapshot s = ReactorSnapshot.CODEC.decode(buf);
                // Java runs these initializers left to right, so t, pw and pr get temp, power and
                // pressure, in the order they were written.
                float[] t = readFloats(buf), pw = readFloats(buf), pr = readFloats(buf);
                int n = buf.readVarInt();
                List<DeskEvent> events = new ArrayList<>(n);
                // Constructor arguments are evaluated left to right, so seconds, key and arg are
                // read in the order the encoder wrote them.
                for (int i = 0; i < n; i++) events.add(new DeskEvent(buf.readVarInt(), buf.readUtf(), buf.readUtf()));
                // List.copyOf makes the decoded event list unmodifiable.
                return new DeskStatePayload(pos, s, t, pw, pr, List.copyOf(events));
            });

    // Arrays are length-prefixed, so the reader needs no fixed history size.
    private static void writeFloats(RegistryFriendlyByteBuf buf, float[] values) {
        buf.writeVarInt(values.length);
        for (float v : values) buf.writeFloat(v);
    }

    private static float[] readFloats(RegistryFriendlyByteBuf buf) {
        float[] values = new float[buf.readVarInt()];
        for (int i = 0; i < values.length; i++) values[i] = buf.readFloat();
        return values;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
