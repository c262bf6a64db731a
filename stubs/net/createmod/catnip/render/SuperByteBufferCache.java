// Stand-in for catnip: the buffer cache, here only its compartments (the key kinds of cached buffers).
package net.createmod.catnip.render;

public class SuperByteBufferCache {
    public static class Compartment<T> {
    }
}
