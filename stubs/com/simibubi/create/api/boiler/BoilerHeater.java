// Stand-in for Create: what heats a boiler from below, looked up by block.
package com.simibubi.create.api.boiler;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BoilerHeater {
    float NO_HEAT = -1;
    float PASSIVE_HEAT = 0;

    /** Heaters by block; none is registered unless a run adds one, as no Create heater exists here. */
    Map<Block, BoilerHeater> REGISTRY = new HashMap<>();

    /** The heat given: NO_HEAT for none, PASSIVE_HEAT for passive, above that for active heat. */
    float getHeat(Level level, BlockPos pos, BlockState state);

    static float findHeat(Level level, BlockPos pos, BlockState state) {
        BoilerHeater heater = REGISTRY.get(state.getBlock());
        return heater == null ? NO_HEAT : heater.getHeat(level, pos, state);
    }
}
