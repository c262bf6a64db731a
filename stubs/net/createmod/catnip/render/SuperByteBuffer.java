// Stand-in for catnip: a model buffer that computes its transform, light and colour and draws nothing.
package net.createmod.catnip.render;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;

public class SuperByteBuffer {
    private final Matrix4f transform = new Matrix4f();
    private int light;
    private int color = 0xFFFFFFFF;

    public SuperByteBuffer translate(float x, float y, float z) {
        transform.translate(x, y, z);
        return this;
    }

    public SuperByteBuffer scale(float x, float y, float z) {
        transform.scale(x, y, z);
        return this;
    }

    public SuperByteBuffer rotateX(float radians) {
        transform.rotateX(radians);
        return this;
    }

    /** Turns by the angle about the axis of the given direction, through the block centre. */
    public SuperByteBuffer rotateCentered(float radians, Direction axis) {
        transform.translate(.5f, .5f, .5f)
                .rotate(radians, axis.getStepX(), axis.getStepY(), axis.getStepZ())
                .translate(-.5f, -.5f, -.5f);
        return this;
    }

    public SuperByteBuffer light(int light) {
        this.light = light;
        return this;
    }

    public SuperByteBuffer color(int argb) {
        this.color = argb;
        return this;
    }

    /** The pose the model would be drawn with; nothing is drawn. */
    public void renderInto(PoseStack ms, VertexConsumer consumer) {
        // Nothing reaches the consumer here, while catnip writes the model's vertices into it.
        new Matrix4f(ms.last().pose()).mul(transform);
    }
}
