/*
 * Runs at the start of the creative item picker's scrollTo. While the mod's main tab is selected,
 * it pads the shown item list through TabSections and stores the row index for the new scroll
 * position in TabSections.currentRow. For any other tab the row is set to -1.
 */
package com.example.goingnuclear.mixin;

import com.example.goingnuclear.GoingNuclear;
import com.example.goingnuclear.TabSections;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps TabSections aligned to the slot scroll while our tab is active. */
@Mixin(CreativeModeInventoryScreen.ItemPickerMenu.class)
public abstract class ItemPickerMenuMixin {

    @Shadow @Final public NonNullList<ItemStack> items;
    @Shadow protected abstract int getRowIndexForScroll(float scroll);

    @Inject(method = "scrollTo", at = @At("HEAD"))
    private void goingnuclear$sections(float scroll, CallbackInfo ci) {
        boolean ours = CreativeScreenAccessor.goingnuclear$selectedTab() == GoingNuclear.MAIN_TAB.get();
        // The injection sits at HEAD, so the padding is in place before the original scrollTo
        // reads items.
        if (ours) TabSections.pad(items);
        // This is written on every scroll, so moving to another tab replaces the row the mod's tab
        // left behind with -1.
        TabSections.currentRow = ours ? getRowIndexForScroll(scroll) : -1;
    }
}
