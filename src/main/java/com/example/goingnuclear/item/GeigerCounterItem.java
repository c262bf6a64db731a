/*
 * On the server, while the item is in the selected slot or the offhand, reads the player's
 * AMBIENT_USV attachment every 10 game ticks. It shows that rate on the action bar, coloured and
 * scaled by format. Every one of these updates with a rate above 1 µSv/s passes the player to
 * Radiation.award again, not just the first.
 */
package com.example.goingnuclear.item;

import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.reactor.Radiation;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Handheld rate meter: shows the ambient rate while it is in a hand. */
public class GeigerCounterItem extends Item {

    public GeigerCounterItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /** Human-scaled rate: µSv/s, switching to mSv/s once it gets serious. */
    public static String format(float usvPerSecond) {
        // The unit switches at 1000 µSv/s: 1500 becomes "1.50 mSv/s", while 12.3 stays "12.30
        // µSv/s".
        return usvPerSecond >= 1000
                ? String.format("%.2f mSv/s", usvPerSecond / 1000)
                : String.format("%.2f µSv/s", usvPerSecond);
    }

    @Override
    public void inventoryTick(ItemStack stk, Level lvl, Entity entity, int slot, boolean selected) {
        if (lvl.isClientSide || !(entity instanceof ServerPlayer plr)) return;
        boolean held = selected || plr.getOffhandItem() == stk;
        if (!held || lvl.getGameTime() % 10L != 0L) return;
        float rate = plr.getData(RadiationAttachments.AMBIENT_USV.get());
        // Both bands are strict: exactly 500 is GOLD and exactly 20 is GREEN, while 600 gives RED.
        ChatFormatting color = rate > 500 ? ChatFormatting.RED
                : rate > 20 ? ChatFormatting.GOLD : ChatFormatting.GREEN;
        plr.displayClientMessage(Component.translatable("item.goingnuclear.geiger_counter.reading", format(rate))
                .withStyle(color), true);
        if (rate > 1f) Radiation.award(plr, "geiger");
    }
}
