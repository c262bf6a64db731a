package com.example.goingnuclear.client;

import com.example.goingnuclear.item.HazmatArmorItem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * How the hazmat suit looks when worn: a gas-mask visor over the view, no
 * skin layer poking through the suit, and the suit's sleeve on the
 * first-person arm. The armour layers themselves use the suit textures from
 * HazmatArmorItem.
 */
public final class HazmatSuitModel {

    /**
     * The suit texture for the first-person sleeve.
     */
    private static final ResourceLocation SUIT =
            ResourceLocation.fromNamespaceAndPath("goingnuclear", "textures/models/armor/hazmat_suit.png");

    /** The outer armour model, baked on first use; only its arms are drawn here. */
    private static HumanoidModel<LivingEntity> sleeves;

    private HazmatSuitModel() {}

    /** Shared by the four hazmat pieces; only the helmet draws the visor. */
    public static final IClientItemExtensions EXTENSIONS = new IClientItemExtensions() {
        // The visor is drawn over the whole GUI each frame while the helmet is worn.
        @Override
        public void renderHelmetOverlay(ItemStack stack, Player player, GuiGraphics g, DeltaTracker delta) {
            // The side bars take 1/12 of the width and the top and bottom fades 1/8 of the height.
            // At 480 x 270 that is 40 and 33 pixels.
            int w = g.guiWidth(), h = g.guiHeight(), side = w / 12, edge = h / 8;
            // A faint tint of the visor, dark mask edges at the sides and fading in at top and bottom.
            g.fill(0, 0, w, h, 0x18C8D890);
            // The side bars are drawn at full height, so the fades only span the gap between them.
            g.fill(0, 0, side, h, 0xE0101010);
            g.fill(w - side, 0, w, h, 0xE0101010);
            g.fillGradient(side, 0, w - side, edge, 0xE0101010, 0x00101010);
            g.fillGradient(side, h - edge, w - side, h, 0x00101010, 0xE0101010);
        }
    };

    /**
     * The slot must hold a HazmatArmorItem of the HAZMAT suit. Other suits of that item class do
     * not count.
     */
    private static boolean worn(Player plr, EquipmentSlot slot) {
        return plr.getItemBySlot(slot).getItem() instanceof HazmatArmorItem a && a.suit() == HazmatArmorItem.Suit.HAZMAT;
    }

    /** Hides the skin's outer layer (hat, jacket, sleeves, trousers) under each suit piece worn. */
    public static void onRenderPlayer(RenderPlayerEvent.Pre ev) {
        Player plr = ev.getEntity();
        PlayerModel<?> m = ev.getRenderer().getModel();
        // The renderer sets these from the skin options before every frame, so only hiding is needed.
        boolean body = worn(plr, EquipmentSlot.CHEST), legs = worn(plr, EquipmentSlot.LEGS);
        // &= only ever clears visibility. A layer the player has turned off stays off, and nothing
        // is forced on.
        m.hat.visible &= !worn(plr, EquipmentSlot.HEAD);
        m.jacket.visible &= !body;
        m.leftSleeve.visible &= !body;
        m.rightSleeve.visible &= !body;
        m.leftPants.visible &= !legs;
        m.rightPants.visible &= !legs;
    }

    /** With the suit's chest piece on, the first-person arm is drawn as the suit's sleeve instead of bare skin. */
    public static void onRenderArm(RenderArmEvent ev) {
        // Without the suit's chest piece the vanilla arm is drawn, because the event is left
        // uncancelled.
        if (!worn(ev.getPlayer(), EquipmentSlot.CHEST)) return;
        // The outer armour layer is baked once and reused for every later frame.
        if (sleeves == null)
            sleeves = new HumanoidModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR));
        ModelPart arm = ev.getArm() == HumanoidArm.RIGHT ? sleeves.rightArm : sleeves.leftArm;
        // Straight, as the vanilla first-person arm is drawn; the pose stack already places it.
        arm.xRot = arm.yRot = arm.zRot = 0f;
        // The arm is drawn with the suit texture on the outer armour layer's arm.
        arm.render(ev.getPoseStack(), ev.getMultiBufferSource().getBuffer(RenderType.armorCutoutNoCull(SUIT)),
                ev.getPackedLight(), OverlayTexture.NO_OVERLAY);
        // Cancelling stops the bare vanilla arm from being drawn as well.
        ev.setCanceled(true);
    }
}
