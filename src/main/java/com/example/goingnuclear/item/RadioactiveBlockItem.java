/*
 * Gives a block item the radiation handling of RadioactiveItem by calling its static helpers.
 * Server ticks stamp the stack, and the tooltip is built by the shared tooltip method.
 */
package com.example.goingnuclear.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** Block item that stamps and shows radiation data the same way as {@link RadioactiveItem}. */
public class RadioactiveBlockItem extends BlockItem {

    public RadioactiveBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void inventoryTick(ItemStack stk, Level lvl, Entity ent, int slot, boolean selected) {
        // stamp writes only when the stack lacks radioactive data, so later ticks keep the first
        // timestamp and enrichment.
        if (!lvl.isClientSide) RadioactiveItem.stamp(stk, lvl.getGameTime());
    }

    @Override
    public void appendHoverText(ItemStack stk, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        RadioactiveItem.addRadiationTooltip(stk, tooltip);
    }
}
