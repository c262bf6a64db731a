// Stand-in for Minecraft: one baked model face, its packed vertex data.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
    private final int[] vertices;

    public BakedQuad(int[] vertices) {
        this.vertices = vertices;
    }

    public int[] getVertices() { return vertices; }
}
