/*
 * Renders every block entity type the mod draws and checks that each renderer asks for at least
 * one render type and leaves the pose stack as it found it. The block entities come from the
 * shared reactor's controller and its centre roof block, which `Rig` builds as a control rod, plus
 * four machines placed on open ground. A second test dresses the client player in the hazmat
 * helmet and chestplate. It then posts NeoForge's player and arm render events to check that the
 * suit's handlers hide the jacket and hat layers and cancel the bare arm. Finally it samples a
 * painted frame for the visor overlay.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Each registered block entity renderer draws its block entity in the level; the hazmat suit dresses the player. */
class RenderersTest extends Rig.Kept {
    @Test
    void everyRendererDrawsItsBlockEntity() {
        BlockPos c = Rig.reactor(), o = c.offset(-2, -2, 0);
        // The list is made mutable so the four machine positions can be appended after the
        // reactor's two.
        List<BlockPos> at = new ArrayList<>(List.of(c, o.offset(2, 4, 2)));
        int x = 7100;
        for (Block b : List.of(ModBlocks.STEAM_TURBINE.get(), ModBlocks.LOW_PRESSURE_TURBINE.get(),
                ModBlocks.GAS_CENTRIFUGE.get(), ModBlocks.REPROCESSING_PLANT.get())) {
            // The pre-increment places the four machines at x 7104, 7108, 7112 and 7116, all at z
            // 7000, four blocks apart.
            BlockPos p = Rig.ground(x += 4, 7000);
            Rig.HOST.place(p, b);
            at.add(p);
        }
        // Lets the newly placed block entities tick before they are rendered.
        Rig.ticks(2);
        for (BlockPos p : at) {
            BlockEntity be = Rig.HOST.overworld.getBlockEntity(p);
            BlockEntityRenderer<BlockEntity> r = BlockEntityRenderers.create(be.getType());
            assertNotNull(r, be.getType().toString());
            List<RenderType> asked = new ArrayList<>();
            PoseStack pose = new PoseStack();
            // The buffer source records each render type the renderer requests and hands back an
            // anonymous `VertexConsumer` that overrides nothing. A partial tick of 0.5 is used,
            // with full brightness and no overlay.
            r.render(be, 0.5f, pose, type -> { asked.add(type); return new VertexConsumer() { }; }, LightTexture.FULL_BRIGHT, 0);
            assertFalse(asked.isEmpty(), "nothing drawn for " + be.getBlockState());
            // Compares the top matrix with a fresh stack's identity. A renderer that pushes a
            // transform and does not pop it fails here.
            assertEquals(new PoseStack().last().pose(), pose.last().pose(), "pose left balanced");
        }
    }

    @Test
    void hazmatSuitHidesTheSkinLayersAndDrawsItsSleeveAndVisor() {
        var p = Rig.HOST.player;
        // The suit is put on the client's own player, because the render events and the frame
        // below read that player.
        var local = Minecraft.getInstance().player;
        try {
            local.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));
            local.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.HAZMAT_CHESTPLATE.get()));
            // A fresh player model baked from the outer-armour layer, so the visibility flags
            // checked below start at the model's defaults.
            var model = new PlayerModel<net.minecraft.world.entity.player.Player>(Minecraft.getInstance().getEntityModels()
                    .bakeLayer(net.minecraft.client.model.geom.ModelLayers.PLAYER_OUTER_ARMOR), false);
            MultiBufferSource none = type -> new VertexConsumer() { };
            // Posting the pre-render event runs the mod's handler against this model. The
            // renderer, pose and buffer are only there to complete the event.
            NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(local, new PlayerRenderer(model), 0f, new PoseStack(), none, 0));
            assertFalse(model.jacket.visible || model.hat.visible);
            // The pants layer must stay visible, so the handler hides only the layers the suit
            // covers.
            assertTrue(model.leftPants.visible);
            // `post` returns the event, and a cancelled arm event means the vanilla first-person
            // arm is not drawn.
            assertTrue(NeoForge.EVENT_BUS.post(new RenderArmEvent(new PoseStack(), none, 0, local, HumanoidArm.RIGHT)).isCanceled());
            int side = Rig.frame(0, 0, "visor").image().getRGB(5, 135);
            // `>>> 24` takes the pixel's alpha byte. For example, 0xE0 passes and 0x80 fails, so
            // the visor must cover that spot almost opaquely.
            assertTrue((side >>> 24) > 0xC0, Integer.toHexString(side));
        } finally {
            // The finally block takes the suit off again, so later tests see an unequipped client
            // player.
            local.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            local.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        }
    }
}
