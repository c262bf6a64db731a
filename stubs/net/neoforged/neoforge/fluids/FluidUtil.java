// Stand-in for NeoForge: moves fluid between a held container and a block's fluid handler.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidUtil {
    /**
     * Fills the held container from the block, or else empties it into the block. One container of a stack is used;
     * the result replaces it (a creative player keeps the held item). Returns whether any fluid moved.
     */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, Level level, BlockPos pos, Direction side) {
        ItemStack held = player.getItemInHand(hand);
        if (held.isEmpty()) return false;
        IFluidHandler block = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
        if (block == null) return false;
        ItemStack one = held.copyWithCount(1);
        IFluidHandlerItem item = Capabilities.FluidHandler.ITEM.getCapability(one, null);
        if (item == null) return false;
        // Unlike NeoForge, no fill or empty sound is played when fluid moves.
        if (transfer(block, item).isEmpty() && transfer(item, block).isEmpty()) return false;
        if (player.isCreative()) return true;
        ItemStack result = item.getContainer();
        held.shrink(1);
        if (held.isEmpty()) player.setItemInHand(hand, result);
        else if (!player.getInventory().add(result))
            level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY(), player.getZ(), result));
        return true;
    }

    /** Moves as much as the target takes of what the source gives, simulating first. */
    private static FluidStack transfer(IFluidHandler from, IFluidHandler to) {
        FluidStack offer = from.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        if (offer.isEmpty()) return FluidStack.EMPTY;
        int accepted = to.fill(offer, IFluidHandler.FluidAction.SIMULATE);
        if (accepted <= 0) return FluidStack.EMPTY;
        FluidStack drained = from.drain(offer.copyWithAmount(accepted), IFluidHandler.FluidAction.SIMULATE);
        if (drained.isEmpty() || to.fill(drained, IFluidHandler.FluidAction.SIMULATE) != drained.getAmount()) return FluidStack.EMPTY;
        drained = from.drain(drained, IFluidHandler.FluidAction.EXECUTE);
        to.fill(drained, IFluidHandler.FluidAction.EXECUTE);
        return drained;
    }
}
