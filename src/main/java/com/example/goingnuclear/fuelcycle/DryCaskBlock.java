/*
 * Handles the dry cask block, whose SEALED state property is kept alongside the sealed flag in its
 * block entity. A sneaking player using an empty hand on an open cask seals it, but only if it
 * holds waste. Sealing sets the entity flag and the block state together. Breaking a sealed cask
 * outside creative drops an item that carries the entity's saved data. Placing that item sets
 * SEALED from the saved "Sealed" key. Comparators read a fill level that the entity computes.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.machine.MachineBlock;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class DryCaskBlock extends MachineBlock<DryCaskBlockEntity> {
    public static final BooleanProperty SEALED = BooleanProperty.create("sealed");

    public DryCaskBlock(BlockBehaviour.Properties props,
            Supplier<BlockEntityType<DryCaskBlockEntity>> type,
            @Nullable BlockEntityTicker<DryCaskBlockEntity> ticker,
            VoxelShape shape) {
        super(props, type, ticker, shape);
        // New casks start open, so a freshly placed empty cask can still receive waste.
        registerDefaultState(defaultBlockState().setValue(SEALED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SEALED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The item's BLOCK_ENTITY_DATA is the tag written in playerWillDestroy, and "Sealed" is
        // the key DryCaskBlockEntity.saveAdditional writes. With no data the cask is placed open.
        CustomData data = ctx.getItemInHand().get(DataComponents.BLOCK_ENTITY_DATA);
        return defaultBlockState().setValue(SEALED,
                data != null && data.copyTag().getBoolean("Sealed"));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level lvl, BlockPos pos, Player plr, BlockHitResult hit) {
        // Anything other than a sneaking player on an open cask that has a DryCaskBlockEntity
        // returns PASS, so normal interaction is left alone.
        if (!plr.isShiftKeyDown() || state.getValue(SEALED)
                || !(lvl.getBlockEntity(pos) instanceof DryCaskBlockEntity cask))
            return InteractionResult.PASS;
        // Only the server changes the cask. The client still reports success through sidedSuccess,
        // so the hand swings.
        if (!lvl.isClientSide) {
            if (cask.isEmpty()) {
                plr.displayClientMessage(Component.translatable("fuelcycle.goingnuclear.cask_empty")
                        .withStyle(ChatFormatting.GRAY), true);
            } else {
                // The entity flag decides freeSpace and shielding, and the block state is what
                // placement and breaking check. Both must change together or they would disagree.
                cask.seal();
                lvl.setBlock(pos, state.setValue(SEALED, true), Block.UPDATE_ALL);
                lvl.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.6F, 0.7F);
                plr.displayClientMessage(Component.translatable("fuelcycle.goingnuclear.cask_sealed")
                        .withStyle(ChatFormatting.GREEN), true);
            }
        }
        return InteractionResult.sidedSuccess(lvl.isClientSide);
    }

    @Override
    public BlockState playerWillDestroy(Level lvl, BlockPos pos, BlockState state, Player plr) {
        // Creative players and open casks fall through to default breaking, with no data-carrying
        // item.
        if (!lvl.isClientSide && !plr.isCreative() && state.getValue(SEALED)
                && lvl.getBlockEntity(pos) instanceof DryCaskBlockEntity cask) {
            ItemStack stack = new ItemStack(this);
            // saveWithId writes the entity's id plus saveAdditional, which is the store contents
            // and the Sealed flag.
            stack.set(DataComponents.BLOCK_ENTITY_DATA,
                    CustomData.of(cask.saveWithId(lvl.registryAccess())));
            lvl.addFreshEntity(new ItemEntity(lvl, pos.getX() + .5, pos.getY() + .5,
                    pos.getZ() + .5, stack));
            // The store is emptied once its contents are in the dropped item, so the waste exists
            // only in that item's data.
            cask.clear();
        }
        return super.playerWillDestroy(lvl, pos, state, plr);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level lvl, BlockPos pos) {
        // Any other entity at the position gives a signal of 0.
        return lvl.getBlockEntity(pos) instanceof DryCaskBlockEntity cask ? cask.comparator() : 0;
    }
}
