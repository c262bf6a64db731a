package com.example.goingnuclear.machine;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModFluids;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * The Radiator: condenses steam and exhaust steam into water. It takes {@code radiatorBaseSteam}
 * mB/s by itself plus {@code radiatorSteamPerRpm} for every RPM of the Encased Fans blowing at it.
 * Water piped in passes straight to the water tank; the water is drained by pipes.
 */
public class RadiatorBlockEntity extends BlockEntity {

    /**
     * Tank 0 of the handler. It accepts either steam and mixes nothing else. A tank holds one
     * fluid at a time, so steam cannot go in while exhaust steam remains.
     */
    private final FluidTank steam = new FluidTank(4000,
            fs -> fs.getFluid() == ModFluids.STEAM.get() || fs.getFluid() == ModFluids.EXHAUST_STEAM.get());
    private final FluidTank water = new FluidTank(4000, fs -> fs.getFluid() == Fluids.WATER);
    /** Fractional water carried between seconds, so no steam is lost to rounding. */
    private double carry;

    public RadiatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADIATOR.get(), pos, state);
    }

    /** Fill: steam (either kind) or water; drain: water only. */
    private final IFluidHandler handler = new IFluidHandler() {
        @Override public int getTanks() { return 2; }
        // Tank index 0 is steam and any other index is water.
        @Override public FluidStack getFluidInTank(int t) { return t == 0 ? steam.getFluid() : water.getFluid(); }
        @Override public int getTankCapacity(int t) { return t == 0 ? steam.getCapacity() : water.getCapacity(); }
        @Override public boolean isFluidValid(int t, FluidStack s) { return (t == 0 ? steam : water).isFluidValid(s); }
        @Override public int fill(FluidStack resource, FluidAction action) {
            // Fluid the steam filter accepts goes to steam. Anything else is offered to the water
            // tank, whose filter refuses all but water, so other fluids fill 0.
            int n = steam.isFluidValid(resource) ? steam.fill(resource, action) : water.fill(resource, action);
            if (n > 0 && action.execute()) setChanged();
            return n;
        }
        // Drains reach only the water tank, so pipes can never pull steam back out.
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return drained(water.drain(resource, action), action); }
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return drained(water.drain(maxDrain, action), action); }
        private FluidStack drained(FluidStack out, FluidAction action) {
            if (!out.isEmpty() && action.execute()) setChanged();
            return out;
        }
    };

    public IFluidHandler handler() { return handler; }

    /** Sum of |RPM| of the fans next to the radiator whose air flows into it. */
    private float fanRpm(Level level, BlockPos pos) {
        float rpm = 0;
        // A fan on side d blows into the radiator when its air flows opposite to d. Speed is taken
        // as absolute because its sign only gives the spin direction.
        for (Direction d : Direction.values())
            if (level.getBlockEntity(pos.relative(d)) instanceof EncasedFanBlockEntity fan
                    && fan.getAirFlowDirection() == d.getOpposite())
                rpm += Math.abs(fan.getSpeed());
        return rpm;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RadiatorBlockEntity be) {
        // Condenses once a second.
        if (level.getGameTime() % 20 != 0 || be.steam.isEmpty()) return;
        // Steam in mB allowed this second. For example, base 10 plus 0.5 per RPM with two 64 RPM
        // fans gives 10 + 0.5 * 128 = 74.
        double rate = Config.RADIATOR_BASE_STEAM.get() + Config.RADIATOR_STEAM_PER_RPM.get() * be.fanRpm(level, pos);
        double perWater = Config.STEAM_PER_WATER.get();
        // Limited by the steam held, the rate and the room left for the water it makes.
        int room = be.water.getCapacity() - be.water.getFluidAmount();
        // The room bound keeps the water from overflowing. For example, with room 3, carry 0.5 and
        // 10 steam per water, at most floor(2.5 * 10) = 25 steam is used. The int cast drops the
        // fraction of the rate.
        int used = (int) Math.min(be.steam.getFluidAmount(), Math.min(rate, Math.floor((room - be.carry) * perWater)));
        if (used <= 0) return;
        be.steam.drain(used, IFluidHandler.FluidAction.EXECUTE);
        // Example: carry 0.5, 7 steam used, 10 per water, makes 1.2. One mB is filled and 0.2 is
        // kept in carry.
        double made = be.carry + used / perWater;
        int out = (int) made;
        be.carry = made - out;
        if (out > 0) be.water.fill(new FluidStack(Fluids.WATER, out), IFluidHandler.FluidAction.EXECUTE);
        be.setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Steam", steam.writeToNBT(registries, new CompoundTag()));
        tag.put("Water", water.writeToNBT(registries, new CompoundTag()));
        // Kept across saves so the fraction is not lost on reload.
        tag.putDouble("Carry", carry);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        steam.readFromNBT(registries, tag.getCompound("Steam"));
        water.readFromNBT(registries, tag.getCompound("Water"));
        carry = tag.getDouble("Carry");
    }
}
