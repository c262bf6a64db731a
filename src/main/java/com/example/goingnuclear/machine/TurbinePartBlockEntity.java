/*
 * Gives each TurbinePartBlock cell a block entity of the registered turbine-part type, with no
 * fields or behaviour of its own.
 */
package com.example.goingnuclear.machine;

import com.example.goingnuclear.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Data-less block entity for a {@link TurbinePartBlock}.
 */
public class TurbinePartBlockEntity extends BlockEntity {

    public TurbinePartBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TURBINE_PART.get(), pos, state);
    }
}
