// Stand-in for Create: renders a kinetic block entity turned by its speed; computes the transform, draws nothing.
package com.simibubi.create.content.kinetics.base;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllBlocks;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.catnip.render.SuperByteBufferCache;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class KineticBlockEntityRenderer<T extends KineticBlockEntity> implements BlockEntityRenderer<T> {
    public static final SuperByteBufferCache.Compartment<BlockState> KINETIC_BLOCK = new SuperByteBufferCache.Compartment<>();

    public KineticBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public final void render(T be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        // Always draws through renderSafe, unlike Create, which skips it where a Flywheel visual
        // already draws the block.
        renderSafe(be, partialTicks, ms, buffer, light, overlay);
    }

    /** By default the block's own model, turned about its rotation axis. */
    protected void renderSafe(T be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.getBlockState();
        Direction.Axis axis = ((IRotate) state.getBlock()).getRotationAxis(state);
        SuperByteBuffer model = CachedBuffers.block(KINETIC_BLOCK, state);
        kineticRotationTransform(model, be, axis, getAngleForBe(be, be.getBlockPos(), axis), light);
        model.renderInto(ms, buffer.getBuffer(RenderType.solid()));
    }

    /** The angle in radians at the current game time: speed in RPM turns 0.3 degrees per tick per RPM. */
    public static float getAngleForBe(KineticBlockEntity be, BlockPos pos, Direction.Axis axis) {
        long time = be.getLevel() == null ? 0 : be.getLevel().getGameTime();
        // Uses whole game ticks and no position offset, unlike Create, which adds partial ticks
        // and offsets the angle by position so that adjacent cogs mesh.
        return (float) Math.toRadians((time * be.getSpeed() * 3f / 10) % 360);
    }

    public static SuperByteBuffer kineticRotationTransform(SuperByteBuffer buffer, KineticBlockEntity be,
                                                           Direction.Axis axis, float angle, int light) {
        buffer.light(light);
        buffer.rotateCentered(angle, Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE));
        return buffer;
    }

    protected static BlockState shaft(Direction.Axis axis) {
        return AllBlocks.SHAFT.getDefaultState().setValue(BlockStateProperties.AXIS, axis);
    }
}
