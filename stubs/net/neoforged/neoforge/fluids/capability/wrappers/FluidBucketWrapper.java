// Stand-in for NeoForge: the fluid handler of a bucket: a full bucket drains 1000 mB, an empty one fills.
package net.neoforged.neoforge.fluids.capability.wrappers;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidBucketWrapper implements IFluidHandlerItem {
    private static final int BUCKET_VOLUME = 1000;

    protected ItemStack container;

    public FluidBucketWrapper(ItemStack container) {
        this.container = container;
    }

    @Override
    public ItemStack getContainer() {
        return container;
    }

    /** Reads the fluid from the bucket item; other items hold none. */
    public FluidStack getFluid() {
        // Has no milk case: NeoForge's wrapper also reports milk for a milk bucket when its milk
        // fluid is enabled.
        if (container.getItem() instanceof BucketItem bucket && bucket.content != Fluids.EMPTY)
            return new FluidStack(bucket.content, BUCKET_VOLUME);
        return FluidStack.EMPTY;
    }

    protected void setFluid(FluidStack stack) {
        if (stack.isEmpty()) container = new ItemStack(Items.BUCKET);
        else container = new ItemStack(stack.getFluid().getBucket());
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return getFluid();
    }

    @Override
    public int getTankCapacity(int tank) {
        return BUCKET_VOLUME;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return true;
    }

    /** Only an empty bucket fills, with exactly 1000 mB of a fluid that has a bucket. */
    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.getAmount() < BUCKET_VOLUME || container.getItem() != Items.BUCKET)
            return 0;
        Fluid fluid = resource.getFluid();
        if (fluid.getBucket() == Items.AIR || !getFluid().isEmpty()) return 0;
        if (action.execute()) setFluid(resource);
        return BUCKET_VOLUME;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.getAmount() < BUCKET_VOLUME) return FluidStack.EMPTY;
        FluidStack contained = getFluid();
        if (contained.isEmpty() || !FluidStack.isSameFluid(contained, resource)) return FluidStack.EMPTY;
        if (action.execute()) setFluid(FluidStack.EMPTY);
        return contained;
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        if (container.getCount() != 1 || maxDrain < BUCKET_VOLUME) return FluidStack.EMPTY;
        FluidStack contained = getFluid();
        if (contained.isEmpty()) return FluidStack.EMPTY;
        if (action.execute()) setFluid(FluidStack.EMPTY);
        return contained;
    }
}
