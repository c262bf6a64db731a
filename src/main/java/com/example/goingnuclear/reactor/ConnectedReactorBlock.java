/*
 * Keeps six boolean connection properties, one per direction and borrowed from PipeBlock's
 * direction map, each set to whether the neighbour on that side is this same block. Placement
 * computes all six at once, and each neighbour update refreshes only the side that changed. The
 * glass flag switches the block to see-through behaviour: faces shared with the same block are
 * hidden, there is no visual shape, shading is full bright and skylight passes through. Client
 * animation ticks are handed to ReactorEffects.structure.
 */
package com.example.goingnuclear.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Reactor structure blocks that connect to neighbouring blocks of the same type. */
public class ConnectedReactorBlock extends Block implements ReactorPart {

    /**
     * Fixed at construction; it selects glass or solid behaviour in the rendering and lighting
     * overrides below.
     */
    private final boolean glass;

    /** @param glass true for a see-through glass variant, false for a solid one. */
    public ConnectedReactorBlock(BlockBehaviour.Properties properties, boolean glass) {
        super(properties);
        this.glass = glass;

        // The Block constructor has already built the state definition with all six properties, so
        // each can be set here; the default state starts with every side unconnected.
        BlockState state = this.stateDefinition.any();
        for (Direction d : Direction.values()) {
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d), false);
        }
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // These six properties must be registered here, or the setValue calls in the constructor
        // and placement would fail for an unknown property.
        for (Direction d : Direction.values()) {
            builder.add(PipeBlock.PROPERTY_BY_DIRECTION.get(d));
        }
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = this.defaultBlockState();
        for (Direction d : Direction.values()) {
            BlockState nb = context.getLevel().getBlockState(context.getClickedPos().relative(d));
            // BlockState.is(this) matches only this exact block instance, so a separately
            // registered block of this class, such as the other variant, does not count as
            // connected.
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d), nb.is(this));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState st, Direction dir, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the side that reported a change is recomputed; for example, removing the same block
        // above sets the UP property to false and leaves the other five sides alone.
        return st.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir), neighbor.is(this));
    }

    @Override
    protected boolean skipRendering(BlockState st, BlockState adjacent, Direction dir) {
        // Hides a face that touches the same glass block, so a glass wall shows no inner faces;
        // the solid variant never skips a face here.
        return glass && adjacent.is(this);
    }

    @Override
    protected VoxelShape getVisualShape(BlockState st, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Glass reports an empty visual shape, and the solid variant keeps the default.
        return glass ? Shapes.empty() : super.getVisualShape(st, level, pos, ctx);
    }

    @Override
    protected float getShadeBrightness(BlockState st, BlockGetter level, BlockPos pos) {
        // A brightness of 1.0 means glass is not darkened by ambient occlusion.
        return glass ? 1.0F : super.getShadeBrightness(st, level, pos);
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Glass always lets skylight pass, and the solid variant defers to the default check.
        return glass || super.propagatesSkylightDown(state, level, pos);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        ReactorEffects.structure(level, pos, random);
    }
}
