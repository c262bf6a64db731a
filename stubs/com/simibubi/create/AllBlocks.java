// Stand-in for Create: the Create blocks the mod reads (shaft, encased fan, fluid tank, pipe) and places (plain pump, gearbox, cogwheel, motor, iron block).
package com.simibubi.create;

import java.util.function.Supplier;

import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlock;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AllBlocks {
    public static final BlockEntry<RotatedPillarKineticBlock> SHAFT = new BlockEntry<>(
            () -> new RotatedPillarKineticBlock(BlockBehaviour.Properties.of()) {
                @Override
                public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
                    return face.getAxis() == state.getValue(AXIS);
                }
            });
    public static final BlockEntry<EncasedFanBlock> ENCASED_FAN = new BlockEntry<>(
            () -> new EncasedFanBlock(BlockBehaviour.Properties.of().strength(2f)));
    public static final BlockEntry<FluidTankBlock> FLUID_TANK = new BlockEntry<>(
            () -> new FluidTankBlock(BlockBehaviour.Properties.of().strength(2f).noOcclusion()));

    /**
     * Create's registration, done by the host before the mod's (Create loads first): the blocks with
     * their items, their block entity types, the wrench.
     */
    public static void register() {
        block("encased_fan", ENCASED_FAN.get());
        block("fluid_tank", FLUID_TANK.get());
        block("shaft", SHAFT.get());
        // The pipe gets no block entity type here, while Create's fluid pipes carry a block entity
        // for their fluid transport.
        block("fluid_pipe", new FluidPipeBlock(BlockBehaviour.Properties.of()));
        // Plain blocks (no kinetics, no fluid transport) for the rest of what the Reactor Creator builds.
        for (String plain : new String[]{"industrial_iron_block", "mechanical_pump", "gearbox", "cogwheel", "creative_motor"})
            block(plain, new Block(BlockBehaviour.Properties.of()));
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("encased_fan"), AllBlockEntityTypes.ENCASED_FAN.get());
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("fluid_tank"), AllBlockEntityTypes.FLUID_TANK.get());
        AllItems.WRENCH.getClass();
    }

    private static void block(String name, Block block) {
        Registry.register(BuiltInRegistries.BLOCK, id(name), block);
        Registry.register(BuiltInRegistries.ITEM, id(name), new BlockItem(block, new Item.Properties()));
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("create", name);
    }

    public static final class BlockEntry<T extends Block> implements Supplier<T> {
        private final Supplier<T> factory;
        private T block;

        BlockEntry(Supplier<T> factory) {
            this.factory = factory;
        }

        @Override
        public synchronized T get() {
            if (block == null)
                block = factory.get();
            return block;
        }

        public BlockState getDefaultState() {
            return get().defaultBlockState();
        }
    }
}
