/*
 * Using the item when it is off cooldown makes the server reset the player's dose to zero, remove
 * a fixed set of harmful effects and grant regeneration. It then replaces every contamination
 * block in a box around the player with air and has the level's Fallout data clear cells within
 * FALLOUT_RADIUS. Particles, two sounds and an action-bar count of removed blocks and cleared
 * cells follow. The stack then loses one durability point unless the player has instabuild. The
 * cooldown is added on both sides after this work, so another use within the minute fails at the
 * first check.
 */
package com.example.goingnuclear.item;

import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.world.Fallout;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * A tool that scours the radiation out of an area: removes contamination
 * blocks, clears the player's accrued dose, and cleans fallout cells nearby.
 * Has a cooldown and degrades with use.
 */
public class PurificationCoreItem extends Item {

    /**
     * 20 ticks per second times 60 gives one minute.
     */
    public static final int COOLDOWN_TICKS = 20 * 60;
    /**
     * This is the horizontal half-width of the block sweep; vertically the sweep reaches only 8
     * blocks up and down.
     */
    public static final int RADIUS = 24;
    /**
     * Passed to Fallout.clearAround as the radius around the player's X and Z position.
     */
    public static final int FALLOUT_RADIUS = 400;

    public PurificationCoreItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level lvl, Player player, InteractionHand hand) {
        ItemStack stk = player.getItemInHand(hand);
        // Checked before anything else on both sides, so a core that is cooling down changes
        // nothing and returns fail.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stk);
        }

        // Only the server changes world or player state; the client goes straight to setting its
        // own cooldown.
        if (lvl instanceof ServerLevel sl) {
            // Put the player right and heal them up.
            player.setData(RadiationAttachments.DOSE_MSV.get(), 0f);
            for (var effect : List.of(MobEffects.WEAKNESS, MobEffects.POISON, MobEffects.WITHER,
                    MobEffects.CONFUSION, MobEffects.HUNGER, MobEffects.DIG_SLOWDOWN, MobEffects.MOVEMENT_SLOWDOWN)) {
                player.removeEffect(effect);
            }
            // Lasts 200 ticks, which is 10 seconds, at amplifier 1, which is Regeneration II.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 10, 1));

            // Remove contamination blocks within the radius.
            BlockPos o = player.blockPosition();
            int cleaned = 0;
            // The box covers 49 × 17 × 49 = 40,817 positions, and all of them are checked on every
            // use. betweenClosed reuses one mutable position, so p is read only inside this
            // iteration.
            for (BlockPos p : BlockPos.betweenClosed(o.offset(-RADIUS, -8, -RADIUS), o.offset(RADIUS, 8, RADIUS))) {
                if (sl.getBlockState(p).is(ModBlocks.CONTAMINATION.get())) {
                    // UPDATE_ALL notifies neighbours and clients, so the removal shows at once.
                    sl.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    cleaned++;
                    // The count is raised before this test, so only the first 59 removed blocks
                    // get particles. Removal and counting carry on past that.
                    if (cleaned < 60) {
                        sl.sendParticles(ParticleTypes.HAPPY_VILLAGER, p.getX() + 0.5, p.getY() + 0.3, p.getZ() + 0.5,
                                2, 0.2, 0.1, 0.2, 0);
                    }
                }
            }

            // Scour the persistent fallout grid nearby.
            int cells = Fallout.get(sl).clearAround(player.getX(), player.getZ(), FALLOUT_RADIUS);

            // Ring of light, totem burst and a double chime.
            for (int i = 0; i < 72; i++) {
                // A step of π/36 spreads the 72 points evenly over a full circle with a radius of
                // 1.5 blocks.
                double a = i * Math.PI / 36.0;
                // With a count of 0, sendParticles treats the three offsets as a direction and the
                // last argument as speed, so each rod flies outward from the ring.
                sl.sendParticles(ParticleTypes.END_ROD, player.getX() + Math.cos(a) * 1.5, player.getY() + 0.2,
                        player.getZ() + Math.sin(a) * 1.5, 0, Math.cos(a) * 0.5, 0.02, Math.sin(a) * 0.5, 1.0);
            }
            sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0, player.getZ(),
                    40, 0.4, 0.8, 0.4, 0.4);
            // A null player means the sound goes to everyone nearby, the user included.
            sl.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2f, 1.4f);
            sl.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.6f, 1.6f);

            if (player instanceof ServerPlayer sp) {
                // The message receives two arguments: the number of contamination blocks removed
                // and the cell count returned by clearAround.
                sp.displayClientMessage(Component.translatable("item.goingnuclear.purification_core.used",
                                cleaned, cells)
                        .withStyle(ChatFormatting.AQUA), true);
            }

            // Players with instabuild, such as creative players, pay no durability.
            if (!player.getAbilities().instabuild) {
                // The slot follows the hand that was used, so wear and any break land on the stack
                // actually used.
                stk.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                        ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            }
        }

        // Runs on both sides so the client's cooldown and its early check match the server's.
        player.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
        return InteractionResultHolder.sidedSuccess(stk, lvl.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.goingnuclear.purification_core.tip1").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("item.goingnuclear.purification_core.tip2").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stk) {
        // The enchantment glint is drawn on every stack, whatever its state.
        return true;
    }
}
