// Stand-in for Minecraft: the vanilla item data components the mod reads.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    /** Custom data saves as its compound; NBT is the stand-in's only save format. */
    private static final Codec<CustomData> CUSTOM_DATA_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CustomData value) {
            // The game's custom data codec also encodes to other formats such as JSON.
            return ops == NbtOps.INSTANCE ? DataResult.success((T) value.copyTag()) : DataResult.error(() -> "Custom data is NBT only");
        }

        @Override
        public <T> DataResult<CustomData> parse(DynamicOps<T> ops, T input) {
            return input instanceof CompoundTag c ? DataResult.success(CustomData.of(c)) : DataResult.error(() -> "Not a compound: " + input);
        }
    };

    /**
     * Neither type gets a stream codec here, so streamCodec() answers null. In the game both are
     * network-synchronized.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = register("block_entity_data");

    private static DataComponentType<CustomData> register(String id) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(id),
                DataComponentType.<CustomData>builder().persistent(CUSTOM_DATA_CODEC).build());
    }
}
