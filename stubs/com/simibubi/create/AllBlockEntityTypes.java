// Stand-in for Create: the block entity types of the Create blocks in AllBlocks, each made on first use.
package com.simibubi.create;

import java.util.function.Supplier;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;

public class AllBlockEntityTypes {
    public static final Supplier<BlockEntityType<EncasedFanBlockEntity>> ENCASED_FAN = lazy(() -> BlockEntityType.Builder
            .<EncasedFanBlockEntity>of((pos, state) -> new EncasedFanBlockEntity(AllBlockEntityTypes.ENCASED_FAN.get(), pos, state),
                    AllBlocks.ENCASED_FAN.get()).build(null));
    public static final Supplier<BlockEntityType<FluidTankBlockEntity>> FLUID_TANK = lazy(() -> BlockEntityType.Builder
            .<FluidTankBlockEntity>of((pos, state) -> new FluidTankBlockEntity(AllBlockEntityTypes.FLUID_TANK.get(), pos, state),
                    AllBlocks.FLUID_TANK.get()).build(null));

    private static <T> Supplier<T> lazy(Supplier<T> factory) {
        return new Supplier<>() {
            private T value;

            @Override
            public synchronized T get() {
                if (value == null)
                    value = factory.get();
                return value;
            }
        };
    }
}
