/*
 * Declares a waste canister as a plain block with no block entity: one boolean SEALED state,
 * starting false, and a fixed can-shaped outline that ignores the state.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.machine.ShapeUtil;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A steel canister of vitrified high-level waste. It emits until a repository vault seals it
 * ({@link #SEALED}); a sealed canister neither emits nor glows.
 */
public class WasteCanisterBlock extends Block {
    /**
     * Rebuilds the block from its properties alone, matching the one-argument constructor.
     */
    public static final MapCodec<WasteCanisterBlock> CODEC = simpleCodec(WasteCanisterBlock::new);
    public static final BooleanProperty SEALED = BooleanProperty.create("sealed");

    /** The can with a slightly wider lid. */
    private static final VoxelShape SHAPE = ShapeUtil.union(
            new double[] {3, 0, 3, 13, 14, 13},
            new double[] {2, 14, 2, 14, 16, 14});

    public WasteCanisterBlock(BlockBehaviour.Properties props) {
        super(props);
        // The Block constructor has already built stateDefinition by calling
        // createBlockStateDefinition, so SEALED exists here; every new canister starts unsealed.
        registerDefaultState(stateDefinition.any().setValue(SEALED, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this line the state would lack SEALED, and the setValue call in the constructor
        // would throw.
        builder.add(SEALED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One shape serves sealed and unsealed canisters alike, so sealing never changes the
        // outline.
        return SHAPE;
    }
}
