package com.example.goingnuclear.machine;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import host.Host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** What the machine and fuel-cycle tests do as a player or a pipe does it, on the one host. */
public final class Rig {
    public static final Host HOST = Host.start();

    private Rig() {}

    /** The player right-clicks a face of the block at pos with the item in hand. */
    public static void placeAgainst(BlockPos pos, Direction face, ItemLike item) {
        // The held stack is restored afterwards, so callers keep what they held.
        ItemStack held = HOST.player.getMainHandItem();
        // If the player were left sneaking, as in vanilla, the click would skip the block's own
        // use.
        HOST.player.setShiftKeyDown(false);
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        HOST.useOn(pos, face);
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, held);
    }

    /** The fluid handler a pipe on that side of pos would reach. */
    public static IFluidHandler handler(BlockPos pos, Direction side) {
        // This is null when nothing at pos exposes a fluid handler on that side.
        return HOST.overworld.getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
    }

    /** mB of fluid a pipe pushes into pos through side. */
    public static int pipeIn(BlockPos pos, Direction side, Fluid fluid, int mb) {
        // Returns the mB actually accepted, which can be less than mb.
        return handler(pos, side).fill(new FluidStack(fluid, mb), IFluidHandler.FluidAction.EXECUTE);
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) HOST.tick();
    }

    /** What Create's goggles show on the block entity at pos in level, one line per row. */
    public static String goggles(Level level, BlockPos pos) {
        List<Component> tip = new ArrayList<>();
        ((IHaveGoggleInformation) level.getBlockEntity(pos)).addToGoggleTooltip(tip, false);
        return String.join("\n", tip.stream().map(Component::getString).toList());
    }
}
