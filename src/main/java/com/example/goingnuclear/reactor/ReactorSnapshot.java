/*
 * Immutable set of reactor readings with a hand-written network codec. The encoder writes
 * components in declaration order and the decoder reads them back by position, so the record, the
 * writer and the reader must change together. The trailing ext array always travels as exactly EXT
 * floats. NONE supplies the defaults for an unlinked reactor.
 */
package com.example.goingnuclear.reactor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record ReactorSnapshot(
        boolean linked,
        boolean assembled,
        ReactorState state,
        boolean scram,
        boolean venting,
        float temperature,
        float pressure,
        float power,
        float decayHeat,
        float xenon,
        float radiation,
        int insertion,
        int fuel,
        int fuelMax,
        int coolant,
        int coolantMax,
        int waste,
        int wasteMax,
        float kEff,
        float flux,
        float enrichment,
        float poison,
        float flow,
        float containment,
        float hydrogen,
        float fuelDamage,
        int channels,
        int rods,
        int graphite,
        boolean pump,
        boolean manualValve,
        // extended readings, indexed by position; always sent as EXT floats
        float[] ext
) {
    // Number of extended floats sent after the fixed fields.
    public static final int EXT = 319;

    /**
     * Positional defaults: COLD state, temperature 20, insertion 100, fuelMax 4000, coolantMax
     * 1000, wasteMax 4000, containment -1, pump true, and an all-zero ext array.
     */
    public static final ReactorSnapshot NONE = new ReactorSnapshot(
            false, false, ReactorState.COLD, false, false, 20, 0, 0, 0, 0, 0,
            100, 0, 4000, 0, 1000, 0, 4000, 0, 0, 0, 0, 0, -1f, 0, 0, 0, 0, 0,
            true, false, new float[EXT]);

    // Explicit field-by-field codec; VarInt for the small counts.
    public static final StreamCodec<RegistryFriendlyByteBuf, ReactorSnapshot> CODEC = StreamCodec.of(
            (buf, s) -> {
                buf.writeBoolean(s.linked);
                buf.writeBoolean(s.assembled);
                // Sent as the enum ordinal and rebuilt with byOrdinal, so reordering ReactorState
                // constants changes what both sides mean.
                buf.writeVarInt(s.state.ordinal());
                buf.writeBoolean(s.scram);
                buf.writeBoolean(s.venting);
                buf.writeFloat(s.temperature);
                buf.writeFloat(s.pressure);
                buf.writeFloat(s.power);
                buf.writeFloat(s.decayHeat);
                buf.writeFloat(s.xenon);
                buf.writeFloat(s.radiation);
                // A VarInt keeps small non-negative counts short; 100 takes one byte and 4000
                // takes two.
                buf.writeVarInt(s.insertion);
                buf.writeVarInt(s.fuel);
                buf.writeVarInt(s.fuelMax);
                buf.writeVarInt(s.coolant);
                buf.writeVarInt(s.coolantMax);
                buf.writeVarInt(s.waste);
                buf.writeVarInt(s.wasteMax);
                buf.writeFloat(s.kEff);
                buf.writeFloat(s.flux);
                buf.writeFloat(s.enrichment);
                buf.writeFloat(s.poison);
                buf.writeFloat(s.flow);
                buf.writeFloat(s.containment);
                buf.writeFloat(s.hydrogen);
                buf.writeFloat(s.fuelDamage);
                buf.writeVarInt(s.channels);
                buf.writeVarInt(s.rods);
                buf.writeVarInt(s.graphite);
                buf.writeBoolean(s.pump);
                buf.writeBoolean(s.manualValve);
                // fixed EXT-length block; entries past the array are sent as 0
                for (int i = 0; i < EXT; i++) buf.writeFloat(i < s.ext.length ? s.ext[i] : 0f);
            },
            buf -> new ReactorSnapshot(
                    buf.readBoolean(), buf.readBoolean(),
                    ReactorState.byOrdinal(buf.readVarInt()),
                    buf.readBoolean(), buf.readBoolean(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readBoolean(),
                    ((java.util.function.Supplier<float[]>) () -> {
                        float[] a = new float[EXT];
                        // The decoded array always has length EXT, whatever array the sender held.
                        for (int i = 0; i < EXT; i++) a[i] = buf.readFloat();
                        return a; // explicit: the cast is load-bearing —
                                  // javac can't infer the lambda
                    }).get()));
}
