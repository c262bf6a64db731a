/*
 * On use, the server builds a fallout map payload for the player through FalloutMapPayload.of and
 * sends it to that player alone. The client side only returns success. The item is not consumed
 * and has no cooldown.
 */
package com.example.goingnuclear.item;

import com.example.goingnuclear.net.FalloutMapPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Fallout Map: using it sends the player a map of the surrounding
 * fallout.
 */
public class RadiationMapItem extends Item {

    public RadiationMapItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level lvl, Player plr, InteractionHand hand) {
        if (!lvl.isClientSide && plr instanceof ServerPlayer sp) {
            PacketDistributor.sendToPlayer(sp, FalloutMapPayload.of(sp));
        }
        // Returns the same stack unchanged, so the map stays in the hand.
        return InteractionResultHolder.sidedSuccess(plr.getItemInHand(hand), lvl.isClientSide);
    }
}
