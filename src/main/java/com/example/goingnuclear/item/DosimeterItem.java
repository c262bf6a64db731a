/*
 * Reads the player's accumulated dose from the DOSE_MSV attachment and reports it in mSv or Sv
 * with a colour band. On the server, while the item is held in either hand, inventoryTick pushes
 * the reading to the action bar every 10 game ticks. Using the item prints the reading and a
 * translated stage line to chat. Above 1 mSv, using it also passes the player to Radiation.award.
 * colorFor and stage use the same 100/1000/4000 thresholds, so the colour and the stage key always
 * agree.
 */
package com.example.goingnuclear.item;

import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.reactor.Radiation;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Personal accumulated-dose meter: reports your total absorbed dose like a
 * pocket dosimeter — green/gold/red/dark-red banding mirroring the illness stages.
 */
public class DosimeterItem extends Item {

    public DosimeterItem(Properties properties) {
        // Limits a stack to one item, so each dosimeter is its own stack.
        super(properties.stacksTo(1));
    }

    /**
     * Bands are tested from the top down and the first threshold met wins: 250 fails 4000 and
     * 1000, then passes 100 and gets GOLD.
     */
    public static ChatFormatting colorFor(float doseMsv) {
        if (doseMsv >= 4000f) return ChatFormatting.DARK_RED;
        if (doseMsv >= 1000f) return ChatFormatting.RED;
        if (doseMsv >= 100f) return ChatFormatting.GOLD;
        return ChatFormatting.GREEN;
    }

    public static String format(float doseMsv) {
        // At 1000 mSv and above, the value is divided by 1000 and shown in sieverts, so 2500
        // becomes "2.50 Sv". Below that it stays in mSv with one decimal, so 87.34 becomes "87.3
        // mSv".
        return doseMsv >= 1000f ? String.format("%.2f Sv", doseMsv / 1000f) : String.format("%.1f mSv", doseMsv);
    }

    @Override
    public void inventoryTick(ItemStack stk, Level level, Entity ent, int slot, boolean selected) {
        // Live readout on the action bar while held.
        if (level.isClientSide || !(ent instanceof ServerPlayer plr)) return;
        // Held means the selected hotbar slot, or this exact stack object in the offhand. The
        // comparison is by reference, not by an equal copy.
        boolean held = selected || plr.getOffhandItem() == stk;
        // Only every 10th game tick sends a reading, which is twice a second at 20 ticks per
        // second.
        if (!held || level.getGameTime() % 10L != 0L) return;
        float dose = plr.getData(RadiationAttachments.DOSE_MSV.get());
        // Passing true sends the text to the action-bar overlay instead of chat.
        plr.displayClientMessage(Component.translatable("item.goingnuclear.dosimeter.reading", format(dose))
                .withStyle(colorFor(dose)), true);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stk = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            float dose = sp.getData(RadiationAttachments.DOSE_MSV.get());
            // Passing false posts to chat, so on-demand readings stay in the chat history, unlike
            // the tick readout.
            sp.displayClientMessage(Component.translatable("item.goingnuclear.dosimeter.reading", format(dose))
                    .withStyle(colorFor(dose)), false);
            // The stage number 0 to 3 from stage() is appended to the translation key.
            sp.displayClientMessage(Component.translatable("item.goingnuclear.dosimeter.stage." + stage(dose))
                    .withStyle(ChatFormatting.GRAY), false);
            // The test is strictly greater than 1, so a dose of exactly 1 mSv does not qualify.
            if (dose > 1f) Radiation.award(sp, "dosimeter");
        }
        // Gives success on the client so the hand swings, and consume on the server.
        return InteractionResultHolder.sidedSuccess(stk, level.isClientSide);
    }

    private static int stage(float dose) {
        return dose >= 4000f ? 3 : dose >= 1000f ? 2 : dose >= 100f ? 1 : 0;
    }
}
