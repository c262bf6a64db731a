// Stand-in for Create: a block whose goggle information comes from another position.
package com.simibubi.create.api.equipment.goggles;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface IProxyHoveringInformation {
    BlockPos getInformationSource(Level level, BlockPos pos, BlockState state);
}
