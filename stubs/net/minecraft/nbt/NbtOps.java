// Stand-in for Minecraft: codecs over NBT.
package net.minecraft.nbt;

import java.util.Map;
import java.util.stream.Collectors;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createNumeric(Number n) {
        // Picks the tag from the boxed type; the game's NbtOps makes a double tag from any number.
        if (n instanceof Integer i) return IntTag.valueOf(i);
        if (n instanceof Long l) return LongTag.valueOf(l);
        if (n instanceof Float f) return FloatTag.valueOf(f);
        if (n instanceof Byte b) return ByteTag.valueOf(b);
        return DoubleTag.valueOf(n.doubleValue());
    }

    @Override
    public Tag createMap(Map<String, Tag> map) {
        CompoundTag c = new CompoundTag();
        map.forEach(c::put);
        return c;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag t) {
        return t instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + t);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag t) {
        return t instanceof CompoundTag c
                ? DataResult.success(c.getAllKeys().stream().collect(Collectors.toMap(k -> k, c::get)))
                : DataResult.error(() -> "Not a map: " + t);
    }
}
