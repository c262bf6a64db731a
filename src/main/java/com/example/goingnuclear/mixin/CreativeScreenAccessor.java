/*
 * Exposes the creative inventory screen's static selectedTab field through a Mixin accessor so
 * other code can read which tab is currently shown.
 */
package com.example.goingnuclear.mixin;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CreativeModeInventoryScreen.class)
public interface CreativeScreenAccessor {

    @Accessor("selectedTab")
    static CreativeModeTab goingnuclear$selectedTab() {
        throw new AssertionError();
    }
}
