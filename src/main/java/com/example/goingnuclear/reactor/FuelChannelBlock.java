package com.example.goingnuclear.reactor;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Fuel channel of a water reactor core; the controller lights it blue while the core is fuelled and running. */
public class FuelChannelBlock extends Block {
    public static final BooleanProperty FUELED = BooleanProperty.create("fueled");
    /**
     * Glow runs 0 to 3, the controller's stages at flux 0.05, 0.25 and 0.7; it only shows while
     * FUELED.
     */
    public static final IntegerProperty GLOW = IntegerProperty.create("glow", 0, 3);

    public FuelChannelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new channel is unfuelled, so it gives light 0 whatever the glow.
        registerDefaultState(stateDefinition.any().setValue(FUELED, false).setValue(GLOW, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> bld) {
        // Both properties must be declared here, or setting them on a state throws.
        bld.add(FUELED, GLOW);
    }

    /**
     * Light level: 0 while unfuelled, then 4, 7, 10 and 13 for glow 0 to 3.
     */
    public static int light(BlockState st) {
        // Example: fuelled at glow 2 gives 4 + 3 * 2 = 10. The top, glow 3, gives 13, which stays
        // within light 0..15.
        return st.getValue(FUELED) ? 4 + 3 * st.getValue(GLOW) : 0;
    }
}
