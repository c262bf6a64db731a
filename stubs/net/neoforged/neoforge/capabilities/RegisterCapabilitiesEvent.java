// Stand-in for NeoForge: fired on the mod bus to attach capability providers to blocks, block entities and items.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    /** NeoForge's own providers: the vanilla buckets carry a bucket fluid handler. */
    public RegisterCapabilitiesEvent() {
        registerItem(Capabilities.FluidHandler.ITEM, (stack, ctx) -> new FluidBucketWrapper(stack), Items.BUCKET, Items.WATER_BUCKET);
    }

    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) capability.addProvider(block, provider);
    }

    /** Added to every block the type is valid for; it answers only where a block entity of that type stands. */
    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<BE> blockEntityType, ICapabilityProvider<? super BE, C, T> provider) {
        IBlockCapabilityProvider<T, C> adapted = (level, pos, state, be, context) ->
                be != null && be.getType() == blockEntityType ? provider.getCapability((BE) be, context) : null;
        for (Block block : blockEntityType.getValidBlocks()) capability.addProvider(block, adapted);
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        for (ItemLike item : items) capability.addProvider(item.asItem(), provider);
    }
}
