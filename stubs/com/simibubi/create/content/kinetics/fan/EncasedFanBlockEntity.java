// Stand-in for Create: the Encased Fan's block entity, blowing along its facing while it turns.
package com.simibubi.create.content.kinetics.fan;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class EncasedFanBlockEntity extends KineticBlockEntity {
    public EncasedFanBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Where the air goes: out of the front at positive speed, into it at negative; null at rest. */
    @Nullable
    public Direction getAirFlowDirection() {
        if (speed == 0) return null;
        Direction facing = getBlockState().getValue(BlockStateProperties.FACING);
        return speed > 0 ? facing : facing.getOpposite();
    }
}
