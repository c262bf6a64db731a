package com.example.goingnuclear.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Item descriptions use the key tooltip.goingnuclear.&lt;path&gt;: with an entry, a grey line is added under the name; without one, nothing is added. */
public final class ItemTooltips {

    private ItemTooltips() {
    }

    public static void onTooltip(ItemTooltipEvent ev) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(ev.getItemStack().getItem());
        // Only this mod's items are handled.
        if (!"goingnuclear".equals(id.getNamespace())) {
            return;
        }
        String key = "tooltip.goingnuclear." + id.getPath();
        // Items without a tooltip entry get nothing; the line goes at index 1, directly under the
        // item name.
        if (I18n.exists(key)) {
            ev.getToolTip().add(1, Component.translatable(key).withStyle(ChatFormatting.GRAY));
        }
    }
}
