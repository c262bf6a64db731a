/*
 * Draws a turbine block entity as three pieces: a fixed shroud, a fan that spins with the kinetic
 * rotation, and a shaft. The shroud and fan models lie along Z and are turned onto the block's
 * rotation axis, with the low-pressure block picking a different fan model. The shaft comes from
 * the shaft state for the axis and is drawn in the solid layer, while the other two pieces use
 * cutout.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.machine.LowPressureTurbineBlock;
import com.example.goingnuclear.machine.SteamTurbineBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Renders a steam turbine: a static shroud, a fan spinning with the kinetic rotation (the
 * low-pressure turbine has its own fan model) and the shaft along the rotation axis.
 */
public class SteamTurbineRenderer extends KineticBlockEntityRenderer<SteamTurbineBlockEntity> {

    public SteamTurbineRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    protected void renderSafe(SteamTurbineBlockEntity be, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.getBlockState();
        // The cast requires the block to implement IRotate.
        Direction.Axis axis = ((IRotate) state.getBlock()).getRotationAxis(state);
        float angle = getAngleForBe(be, be.getBlockPos(), axis);

        // The models are built along Z; turn them onto the block's rotation axis.
        SuperByteBuffer shroud = CachedBuffers.partial(ModPartials.TURBINE_SHROUD, state);

        // X turns the model a quarter turn about UP and Y a quarter turn about EAST; Z needs no
        // turn.
        if (axis == Direction.Axis.X)
            shroud.rotateCentered(Mth.HALF_PI, Direction.UP);
        else if (axis == Direction.Axis.Y)
            shroud.rotateCentered(-Mth.HALF_PI, Direction.EAST);

        shroud.light(light).renderInto(ms, buffer.getBuffer(RenderType.cutoutMipped()));

        SuperByteBuffer fan = CachedBuffers.partial(
                state.getBlock() instanceof LowPressureTurbineBlock
                        ? ModPartials.LP_TURBINE_FAN : ModPartials.TURBINE_FAN, state);

        if (axis == Direction.Axis.X)
            fan.rotateCentered(Mth.HALF_PI, Direction.UP);
        else if (axis == Direction.Axis.Y)
            fan.rotateCentered(-Mth.HALF_PI, Direction.EAST);

        // The spin is about Z, the axis the fan model is built along, using the angle taken for
        // the block's real axis.
        kineticRotationTransform(fan, be, Direction.Axis.Z, angle, light);
        fan.renderInto(ms, buffer.getBuffer(RenderType.cutoutMipped()));

        SuperByteBuffer shaft = CachedBuffers.block(KINETIC_BLOCK, shaft(axis));
        kineticRotationTransform(shaft, be, axis, angle, light);
        shaft.renderInto(ms, buffer.getBuffer(RenderType.solid()));
    }

    @Override
    // The turbine model reaches past its own block.
    public AABB getRenderBoundingBox(SteamTurbineBlockEntity be) {
        // Inflating by 1.5 gives a 4 × 4 × 4 box centred on the block.
        return new AABB(be.getBlockPos()).inflate(1.5);
    }

    @Override
    public boolean shouldRenderOffScreen(SteamTurbineBlockEntity be) {
        // Lets the renderer draw even when the block's own position is outside the view.
        return true;
    }
}
