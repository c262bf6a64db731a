package com.example.goingnuclear.client;

import com.example.goingnuclear.reactor.ControlRodDriveBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.AllBlocks;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

/**
 * Renders a control rod drive: a stack of guide tubes above the block capped by a top tube,
 * the rod (head, top and segments) moving with the insertion, two pinions turning with the
 * rod, and a status lamp showing insertion, movement and SCRAM.
 */
public class RodDriveRenderer implements BlockEntityRenderer<ControlRodDriveBlockEntity> {

    /** Y of the first guide tube. */
    private static final float TUBE_BASE = 1.875f;
    /** Y of the rod head when fully inserted. */
    private static final float TOP_IN = 1.875f;
    /** Y of the pinion axis. */
    private static final float PINION_Y = 1.453125f;
    /** Z of the pinion pair's center. */
    private static final float PINION_Z = 0.5f;
    /**
     * Offset of each pinion from PINION_Z along Z; the two pinions sit at 0.5 plus or minus 19/64.
     */
    private static final float PINION_DZ = 19f / 64f;
    private static final BlockState SHAFT = AllBlocks.SHAFT.getDefaultState()
            .setValue(BlockStateProperties.AXIS, Direction.Axis.X);

    public RodDriveRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    /** Rod/tube column count, at least one. */
    private static int columns(ControlRodDriveBlockEntity be) {
        return Math.max(1, be.depth());
    }

    @Override
    public void render(ControlRodDriveBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        Level level = be.getLevel();
        if (level == null) return;
        BlockState st = be.getBlockState();
        BlockPos pos = be.getBlockPos();
        VertexConsumer vc = buffer.getBuffer(RenderType.cutoutMipped());
        int d = columns(be);

        for (int i = 0; i < d; i++)
            part(ModPartials.ROD_TUBE, st, level, pos, TUBE_BASE + i, ms, vc);
        part(ModPartials.ROD_TUBE_TOP, st, level, pos, TUBE_BASE + d, ms, vc);

        // Rod head height: topOut when withdrawn, TOP_IN when fully inserted.
        float topOut = d + 1.75f;
        // Linear in insertion: 0 puts the head at topOut, 1 at TOP_IN. Example: depth 2 gives
        // topOut 3.75, so half insertion puts the head at 2.8125.
        float top = topOut - be.insertion(partialTicks) * (topOut - TOP_IN);

        part(ModPartials.ROD_HEAD, st, level, pos, top, ms, vc);
        part(ModPartials.ROD_TOP, st, level, pos, top - 1f, ms, vc);
        // Rod segments hanging below the top.
        for (int k = 2; k <= d + 2; k++)
            part(ModPartials.ROD, st, level, pos, top - k, ms, vc);
        pinions(st, level, pos, top, ms, vc);
        lamp(be, st, level, partialTicks, ms, vc);
    }

    //  Pinions — one on each side of the rod, turning with its height, each with a shaft
    //  through it when the pinion model has geometry.

    private static void pinions(BlockState st, Level lvl, BlockPos pos, float rodTop, PoseStack ms, VertexConsumer vc) {
        // One full pinion turn per block of rod travel. The two sides rotate in opposite
        // directions because the angle is multiplied by side.
        float angle = rodTop * (float) (Math.PI * 2);
        int light = LevelRenderer.getLightColor(lvl, pos.above());
        boolean pinions = hasPinions();
        for (int side = -1; side <= 1; side += 2) {
            float z = PINION_Z + side * PINION_DZ;
            if (pinions) {
                CachedBuffers.block(SHAFT)
                        .translate(0.5f, PINION_Y, z)
                        .rotateX(side * angle).scale(0.5f, 1f, 1f).translate(-0.5f, -0.5f, -0.5f)
                        .light(light)
                        .renderInto(ms, vc);
            }
            CachedBuffers.partial(ModPartials.ROD_PINION, st)
                    .translate(0, PINION_Y, z)
                    .rotateX(side * angle)
                    .translate(0, -PINION_Y, -0.5f)
                    .light(light)
                    .renderInto(ms, vc);
        }
    }

    //  Status lamp — height follows the insertion; SCRAM blinks it red at full height, moving
    //  shows amber, idle shows blue.

    private static void lamp(ControlRodDriveBlockEntity be, BlockState st, Level lvl, float partialTicks, PoseStack ms, VertexConsumer vc) {
        // Never shrinks below 12%, so a fully withdrawn rod still shows a visible lamp.
        float fill = Math.max(0.12f, be.insertion(partialTicks));
        int color;
        if (be.scrammed()) {
            boolean flash = (lvl.getGameTime() / 6) % 2 == 0;
            color = flash ? 0xFF3A2E : 0x6A1410;
            // SCRAM always forces full height whatever the current insertion.
            fill = 1f;
        } else if (be.moving()) {
            color = 0xFFB238;
        } else {
            color = 0x6FD2FF;
        }
        // Scale vertically around the lamp model's own bottom.
        float base = lampBase();
        CachedBuffers.partial(ModPartials.ROD_LAMP, st)
                .translate(0, base, 0).scale(1f, fill, 1f).translate(0, -base, 0)
                .color(0xFF000000 | color)
                .light(LightTexture.FULL_BRIGHT)
                .renderInto(ms, vc);
    }

    private static BakedModel pinionModel;
    private static boolean pinionShown = true;

    /** Whether the pinion model has any quads; re-checked when the model reference changes. */
    private static boolean hasPinions() {
        BakedModel model = ModPartials.ROD_PINION.get();
        if (model != pinionModel) {
            pinionModel = model;
            // Only the quad list of the unculled face is checked, so a model whose quads all
            // belong to a cull face counts as empty here.
            pinionShown = !model.getQuads(null, null, RandomSource.create(0)).isEmpty();
        }
        return pinionShown;
    }

    private static float lampBottom = 1.15625f;
    private static BakedModel lampModel;

    /** Lowest vertex Y of the lamp model, re-read when the model reference changes. */
    private static float lampBase() {
        BakedModel model = ModPartials.ROD_LAMP.get();
        if (model != lampModel) {
            lampModel = model;
            float min = Float.MAX_VALUE;
            for (BakedQuad q : model.getQuads(null, null, RandomSource.create(0))) {
                int[] v = q.getVertices();
                // Each vertex spans stride ints and Y is the second one; the loop reads 4 vertices
                // per quad.
                int stride = v.length / 4;
                for (int i = 0; i < 4; i++)
                    min = Math.min(min, Float.intBitsToFloat(v[i * stride + 1]));
            }
            // Falls back to 1.15625 when the model has no unculled quads.
            lampBottom = min == Float.MAX_VALUE ? 1.15625f : min;
        }
        return lampBottom;
    }

    private static void part(PartialModel model, BlockState st, Level lvl, BlockPos pos, float y, PoseStack ms, VertexConsumer vc) {
        // Light is sampled at the block this part occupies, not at the drive, so tubes far above
        // the drive are lit correctly.
        int light = LevelRenderer.getLightColor(lvl, BlockPos.containing(pos.getX() + 0.5, pos.getY() + y + 0.5, pos.getZ() + 0.5));
        CachedBuffers.partial(model, st)
                .translate(0, y, 0)
                .light(light)
                .renderInto(ms, vc);
    }

    @Override
    public AABB getRenderBoundingBox(ControlRodDriveBlockEntity be) {
        // Covers the tubes and rod column above and below the drive block.
        int d = columns(be);
        BlockPos p = be.getBlockPos();
        // Spans from d + 1 below the drive to d + 3 above it, covering the full rod travel and the
        // top tube.
        return new AABB(p.getX(), p.getY() - d - 1, p.getZ(), p.getX() + 1, p.getY() + d + 3, p.getZ() + 1);
    }

    @Override
    public boolean shouldRenderOffScreen(ControlRodDriveBlockEntity be) {
        return true;
    }

    public int getViewDistance() {
        return 96;
    }
}
