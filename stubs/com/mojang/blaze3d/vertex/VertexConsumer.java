// Stand-in for Minecraft: a vertex sink; the stand-in draws nothing, so it takes no vertices.
package com.mojang.blaze3d.vertex;

/**
 * Declares no methods, unlike the game's, which takes vertex data.
 */
public interface VertexConsumer {
}
