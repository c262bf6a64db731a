package com.example.goingnuclear.item;

import com.example.goingnuclear.radiation.RadioSources;
import com.example.goingnuclear.radiation.RadioactiveData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Radioactive item: its emission comes from {@link RadioSources}.
 * <p>
 * The tooltip shows the activity, the enrichment when the stack carries
 * radioactive data, and whether the source is dust or solid.
 */
public class RadioactiveItem extends Item {

    public RadioactiveItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stk, Level lvl, Entity entity, int slot, boolean selected) {
        if (!lvl.isClientSide) stamp(stk, lvl.getGameTime());
    }

    /** Stamps the time and enrichment onto the stack the first time it is seen. */
    public static void stamp(ItemStack stk, long now) {
        // Only the first sighting sets data; later ticks never overwrite the stamp time or
        // enrichment.
        if (!stk.has(RadioactiveData.TYPE.get())) {
            // Every stamped stack starts at the same fixed enrichment value.
            stk.set(RadioactiveData.TYPE.get(), new RadioactiveData(now, 0.711f));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        addRadiationTooltip(stack, tooltip);
    }

    /** Shared tooltip body for radioactive items and radioactive blocks. */
    public static void addRadiationTooltip(ItemStack stk, List<Component> tooltip) {
        // Using time 0 means the tooltip activity ignores elapsed time since the stamp.
        long now = 0L; // the tooltip has no level time, so it is evaluated at time 0
        RadioSources.Emission e = RadioSources.of(stk, now);
        // Stacks with no emission get no radiation lines at all.
        if (e.isNone()) return;
        RadioactiveData data = stk.get(RadioactiveData.TYPE.get());
        // Becquerels to megabecquerels, e.g. 2,500,000 Bq shows as "3 MBq" after rounding.
        double mbq = e.activityBq() / 1_000_000.0;
        tooltip.add(Component.translatable("tooltip.goingnuclear.activity", String.format("%.0f MBq", mbq))
                .withStyle(ChatFormatting.GREEN));
        // Unstamped stacks still show activity and type, only the enrichment line is skipped.
        if (data != null) {
            tooltip.add(Component.translatable("tooltip.goingnuclear.enrichment",
                            String.format("%.3f", data.enrichment()))
                    .withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(Component.translatable(e.dust()
                        ? "tooltip.goingnuclear.type.dust" : "tooltip.goingnuclear.type.solid")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
