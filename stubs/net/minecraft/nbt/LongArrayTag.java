// Stand-in for Minecraft: an NBT long array.
package net.minecraft.nbt;

import java.util.Arrays;

public record LongArrayTag(long[] data) implements Tag {
    @Override
    public byte getId() { return TAG_LONG_ARRAY; }

    @Override
    public Tag copy() { return new LongArrayTag(data.clone()); }

    @Override
    public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    /**
     * Elements print with no suffix here; Minecraft writes each one with L, as [L;1L,2L].
     */
    @Override
    public String toString() { return "[L;" + Arrays.toString(data).replaceAll("[\\[\\] ]", "") + "]"; }
}
