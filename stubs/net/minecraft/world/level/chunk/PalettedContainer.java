// Stand-in for Minecraft: a cube of values (a plain array, no palette).
package net.minecraft.world.level.chunk;

public class PalettedContainer<T> implements PalettedContainerRO<T> {
    private final int size;
    private final Object[] values;

    public PalettedContainer(int size) {
        this.size = size;
        // Every cell starts null; Minecraft's container starts filled with a given value.
        this.values = new Object[size * size * size];
    }

    private int index(int x, int y, int z) { return (y * size + z) * size + x; }

    @Override
    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) { return (T) values[index(x, y, z)]; }

    @SuppressWarnings("unchecked")
    public T getAndSetUnchecked(int x, int y, int z, T value) {
        int i = index(x, y, z);
        T old = (T) values[i];
        values[i] = value;
        return old;
    }
}
