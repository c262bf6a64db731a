package com.example.goingnuclear.radiation;

import com.example.goingnuclear.GoingNuclear;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Stamped on a radioactive stack the first time it is seen: the game tick
 * it was born at (for decay) and its U-235 enrichment in percent.
 */
public record RadioactiveData(long bornTick, float enrichment) {

    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
        DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, GoingNuclear.MODID);

    /**
     * The saved field names are "born" and "enrichment". Renaming them stops existing stacks from
     * loading.
     */
    public static final Codec<RadioactiveData> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.LONG.fieldOf("born").forGetter(RadioactiveData::bornTick),
        Codec.FLOAT.fieldOf("enrichment").forGetter(RadioactiveData::enrichment)
    ).apply(i, RadioactiveData::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, RadioactiveData> STREAM_CODEC = StreamCodec.of(
        (buf, d) -> {
            // bornTick is written as a full 8-byte long, not a VarLong.
            buf.writeLong(d.bornTick); buf.writeFloat(d.enrichment);
        },
        buf -> new RadioactiveData(buf.readLong(), buf.readFloat()));

    /** Saved with the stack and sent to clients, whose tooltip shows the enrichment. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<RadioactiveData>> TYPE =
        COMPONENTS.register("radioactive", () -> DataComponentType.<RadioactiveData>builder()
            .persistent(CODEC).networkSynchronized(STREAM_CODEC).build());
}
