/*
 * Gives the steam vent a facing and a shape, and gives it a block entity. Placement sets FACING
 * from the clicked face, and that facing's axis picks a centered column shape. Each placed vent
 * gets a SteamVentBlockEntity, and on the server getTicker routes every tick to
 * SteamVentBlockEntity.serverTick.
 */
package com.example.goingnuclear.machine;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Steam Vent: a directional block whose block entity is ticked on the server only.
 */
public class SteamVentBlock extends BaseEntityBlock {

    /**
     * Uses all six directions, so a vent can point up or down as well as sideways.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public SteamVentBlock(Properties props) {
        super(props);
        // FACING is registered by createBlockStateDefinition while the superclass constructor
        // runs, so it can be set on the default state here.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    /**
     * The unit codec always decodes to this same block instance and stores no fields of its own.
     */
    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return MapCodec.unit(this); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this property, the setValue calls in the constructor and in placement would
        // fail.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // faces toward the block it was placed against
        return defaultBlockState().setValue(FACING, ctx.getClickedFace().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // a centered 10-wide column along the facing axis
        return switch (state.getValue(FACING).getAxis()) {
            // The box is in sixteenths of a block: for an X facing it spans the full length 0..16
            // on x and leaves a 3-pixel margin on y and z.
            case X -> Block.box(0, 3, 3, 16, 13, 13);
            case Y -> Block.box(3, 0, 3, 13, 16, 13);
            default -> Block.box(3, 3, 0, 13, 13, 16);
        };
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The vent is drawn from its block model; the BaseEntityBlock default would render
        // nothing.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SteamVentBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<E> type) {
        // Clients get no ticker at all; createTickerHelper only returns a ticker when type matches
        // STEAM_VENT.
        return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.STEAM_VENT.get(),
                (serverLevel, blockPos, blockState, entity) ->
                        SteamVentBlockEntity.serverTick(serverLevel, blockPos, blockState, entity));
    }

}
