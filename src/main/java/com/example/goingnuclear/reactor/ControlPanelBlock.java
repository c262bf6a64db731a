/*
 * Horizontally facing block that owns a ControlPanelBlockEntity and turns player and redstone
 * input into calls on it. On placement it faces the player, and rotate and mirror keep that facing
 * consistent when structures are transformed. Only the server gets a ticker, which runs the block
 * entity's serverTick every tick. A right-click on the server opens the entity's menu. A neighbour
 * change while the block is powered sends ACTION_SCRAM to handleAction. Client animation ticks go
 * to ReactorEffects.desk.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

/** Control panel: opens a GUI with the nearest reactor's status and remote SCRAM and rod actions; a redstone signal triggers a SCRAM. */
public class ControlPanelBlock extends BaseEntityBlock implements ReactorPart {

    /**
     * Built from the properties-only constructor and returned by codec().
     */
    public static final MapCodec<ControlPanelBlock> CODEC = simpleCodec(ControlPanelBlock::new);

    public ControlPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the fallback; getStateForPlacement replaces it with the direction facing
        // the placer.
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces opposite to the player's view so the front points at them; a player looking east
        // places a panel facing west.
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING,
                context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState st, Rotation rot) {
        return st.setValue(BlockStateProperties.HORIZONTAL_FACING,
                rot.rotate(st.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    protected BlockState mirror(BlockState st, Mirror mirror) {
        // The mirror is turned into the rotation it implies for the current facing, then applied
        // through rotate above; for example, LEFT_RIGHT on a north-facing panel gives a 180-degree
        // turn, so it faces south.
        return st.rotate(mirror.getRotation(st.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState st) {
        // Draws the block's baked model instead of leaving rendering to a block entity renderer.
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState st) {
        return new ControlPanelBlockEntity(pos, st);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState st,
                                                                  BlockEntityType<T> type) {
        // The client gets no ticker, so panel logic and reactor lookups run only on the server.
        if (level.isClientSide) {
            return null;
        }
        // createTickerHelper returns null unless the requested type is the CONTROL_PANEL block
        // entity type.
        return createTickerHelper(type, ModBlockEntities.CONTROL_PANEL.get(),
                (blockLevel, blockPos, blockState, blockEntity) -> ControlPanelBlockEntity.serverTick(
                        blockLevel, blockPos, blockState, blockEntity));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState st, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) {
            // The client only reports success; the menu is opened by the server-side call.
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof ControlPanelBlockEntity panel) {
            // The block position is written into the menu-open buffer as extra data for the client
            // side.
            serverPlayer.openMenu(panel, buf -> buf.writeBlockPos(pos));
        }
        // Returned even when the player is not a ServerPlayer or no panel entity is found, so the
        // click never falls through to other handling.
        return InteractionResult.CONSUME;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        ReactorEffects.desk(level, pos, random);
    }

    @Override
    protected void neighborChanged(BlockState st, Level level, BlockPos pos, Block neighbor, BlockPos from, boolean moving) {
        // Runs on every neighbour change while a signal is present, not only when the signal first
        // appears, so each further change near a powered panel repeats the SCRAM.
        if (level instanceof ServerLevel && level.hasNeighborSignal(pos)) {
            if (level.getBlockEntity(pos) instanceof ControlPanelBlockEntity panel) {
                panel.handleAction(ControlPanelBlockEntity.ACTION_SCRAM);
            }
        }
    }
}
