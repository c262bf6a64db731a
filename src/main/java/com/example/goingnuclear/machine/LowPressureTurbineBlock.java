package com.example.goingnuclear.machine;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The Low Pressure Turbine: a steam turbine run on exhaust steam. It is a {@link SteamTurbineBlock}
 * for its parts and renderer; what differs lives in {@link SteamTurbineBlockEntity#lowPressure()}.
 */
public class LowPressureTurbineBlock extends SteamTurbineBlock {
    /**
     * Everything is inherited from SteamTurbineBlock.
     */
    public LowPressureTurbineBlock(BlockBehaviour.Properties props) {
        super(props);
    }
}
