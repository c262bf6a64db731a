/*
 * Draws the controller block's alarm model, a body and a lens, turned to the block's horizontal
 * facing, with the lens colour and light chosen from the block entity's assembled and alarm state.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders the controller's alarm station: a static body and a tinted lens that flashes
 * while the alarm is active.
 */
public class ReactorControllerRenderer implements BlockEntityRenderer<ReactorControllerBlockEntity> {

    public ReactorControllerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ReactorControllerBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buf, int light, int overlay) {
        if (be.getLevel() == null) return;
        BlockState st = be.getBlockState();
        if (!st.hasProperty(HorizontalDirectionalBlock.FACING)) return;
        Direction facing = st.getValue(HorizontalDirectionalBlock.FACING);
        VertexConsumer vc = buf.getBuffer(RenderType.cutoutMipped());

        ms.pushPose();
        ms.translate(0.5, 0.5, 0.5);
        // Rotates about the block centre so the models face the FACING direction; the surrounding
        // translate pair keeps the pivot at the centre.
        ms.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        ms.translate(-0.5, -0.5, -0.5);

        CachedBuffers.partial(ModPartials.ALARM_BODY, st)
                .light(light)
                .renderInto(ms, vc);

        boolean alarm = be.alarm();
        // Switches every 5 game ticks, so the flash is on for 5 ticks and off for 5.
        boolean flash = alarm && (be.getLevel().getGameTime() / 5) % 2 == 0;
        // Dark lens until assembled; while the alarm is on it alternates between a full-bright
        // red flash and a dim red.
        int color = !be.isAssembled() ? 0x3A2422 : flash ? 0xFF3B24 : alarm ? 0x7A1A12 : 0x5A1E18;
        CachedBuffers.partial(ModPartials.ALARM_LENS, st)
                .color(0xFF000000 | color)
                .light(flash ? LightTexture.FULL_BRIGHT : light)
                .renderInto(ms, vc);
        ms.popPose();
    }
}
