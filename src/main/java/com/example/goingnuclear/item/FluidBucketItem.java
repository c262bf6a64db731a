package com.example.goingnuclear.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

/**
 * A bucket of one of the mod's fluids. It is a {@link BucketItem} so that NeoForge's bucket fluid
 * handler can empty it into tanks and pipes; the fluids have no world block, so it places nothing.
 */
public class FluidBucketItem extends BucketItem {
    public FluidBucketItem(Fluid fluid, Properties props) {
        super(fluid, props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Emptying into the world would only place air and use up the fluid.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }
}
