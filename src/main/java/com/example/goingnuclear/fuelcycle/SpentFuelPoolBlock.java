/*
 * Declares the spent fuel pool block as a MachineBlock bound to SpentFuelPoolBlockEntity. Because
 * that entity is Spillable, breaking the block spills its fuel volume as contamination, and its
 * ticker runs only on the server.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.machine.MachineBlock;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The Spent Fuel Pool: a machine block whose contents spill as contamination when it is broken.
 */
public class SpentFuelPoolBlock extends MachineBlock<SpentFuelPoolBlockEntity> {
    public SpentFuelPoolBlock(BlockBehaviour.Properties props,
            Supplier<BlockEntityType<SpentFuelPoolBlockEntity>> type,
            @Nullable BlockEntityTicker<SpentFuelPoolBlockEntity> ticker,
            VoxelShape shape) {
        // Everything is passed through unchanged; if the ticker is null, MachineBlock hands out no
        // ticker and the pool never runs its once-a-second decay and transfer.
        super(props, type, ticker, shape);
    }
}
