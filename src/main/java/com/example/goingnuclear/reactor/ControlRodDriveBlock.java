/*
 * Block for a control-rod drive whose ControlRodDriveBlockEntity does the work. Unlike the control
 * panel, it installs a ticker on both sides: the server tick re-measures the rod channel depth
 * below the drive every 20 ticks, and the client tick animates rod movement, sparks and motor
 * sound. It renders its model, is not darkened by ambient occlusion and blocks skylight. Client
 * animation ticks are handed to ReactorEffects.structure.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A control-rod drive; its block entity animates rod insertion and measures the channel depth below. */
public class ControlRodDriveBlock extends BaseEntityBlock implements ReactorPart {

    public ControlRodDriveBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // A unit codec always decodes to this same instance, and no properties are encoded.
        return MapCodec.unit(this);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected float getShadeBrightness(BlockState st, BlockGetter level, BlockPos pos) {
        // Full brightness, so the drive is not darkened by ambient occlusion.
        return 1.0F;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState st, BlockGetter level, BlockPos pos) {
        return false; // does not let skylight pass
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ControlRodDriveBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state, BlockEntityType<E> type) {
        // The side is chosen once, when the ticker is created; both choices apply only to the
        // CONTROL_ROD block entity type, and any other type gets null.
        return createTickerHelper(type, ModBlockEntities.CONTROL_ROD.get(), level.isClientSide
                ? ((blockLevel, blockPos, blockState, blockEntity) -> ControlRodDriveBlockEntity.clientTick(blockLevel, blockPos, blockState, blockEntity))
                : ((blockLevel, blockPos, blockState, blockEntity) -> ControlRodDriveBlockEntity.serverTick(blockLevel, blockPos, blockState, blockEntity)));
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        ReactorEffects.structure(level, pos, random);
    }
}
