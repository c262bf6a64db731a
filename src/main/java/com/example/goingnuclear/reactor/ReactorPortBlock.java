/*
 * A port block whose MODE state, a ReactorPortKind that defaults to HOT_LEG, sets its role. Its
 * ReactorPortBlockEntity holds its data and ticks only on the server. A plain right-click on the
 * server advances MODE, clears venting and reports the new mode; sneak-right-click opens the
 * entity's menu. Held fluid containers go through NeoForge FluidUtil unless the mode is RELIEF.
 * Client animation adds shared structure effects, steam from a nearby reactor's heat for hot-leg
 * ports, and a heavy plume while the entity reports venting.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModSounds;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidUtil;

import org.jetbrains.annotations.Nullable;

/**
 * One block, player-configurable role. Right-click cycles the mode, sneak-right-click
 * opens its menu. In every mode except RELIEF its face accepts fluid containers.
 */
public class ReactorPortBlock extends BaseEntityBlock implements ReactorPart {
    public static final EnumProperty<ReactorPortKind> MODE = EnumProperty.create("mode", ReactorPortKind.class);
    /**
     * Returned by codec(), built by simpleCodec from the Properties constructor.
     */
    public static final MapCodec<ReactorPortBlock> CODEC = simpleCodec(ReactorPortBlock::new);

    public ReactorPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(MODE, ReactorPortKind.HOT_LEG));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> bld) {
        bld.add(MODE);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState st) {
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState st) {
        return new ReactorPortBlockEntity(pos, st);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState st, BlockEntityType<T> type) {
        // Returns null on the client, so the port entity never ticks there.
        if (level.isClientSide) return null;
        return createTickerHelper(type, ModBlockEntities.REACTOR_PORT.get(), ReactorPortBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState st, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player.isShiftKeyDown()) {
            // The menu opens only for a server player. The buffer carries the block position to
            // the client side of the menu.
            if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof ReactorPortBlockEntity be) {
                sp.openMenu(be, buf -> buf.writeBlockPos(pos));
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server, the same as the
            // mode-cycling path below.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide) {
            // The cycle order comes from ReactorPortKind.next.
            ReactorPortKind next = st.getValue(MODE).next();
            // UPDATE_ALL notifies neighbours and sends the new state to clients.
            level.setBlock(pos, st.setValue(MODE, next), Block.UPDATE_ALL);
            // Venting is cleared on each mode change, so the plume in animateTick stops until the
            // entity sets it again.
            if (level.getBlockEntity(pos) instanceof ReactorPortBlockEntity be) be.setVenting(false);
            player.displayClientMessage(Component.translatable("reactor.goingnuclear.mode_set",
                    Component.translatable(next.langKey())), true);
            // A null player plays the click for everyone nearby, including the one who clicked.
            level.playSound(null, pos, SoundEvents.COMPARATOR_CLICK, SoundSource.BLOCKS, 0.6f, 1.2f);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stk, BlockState st, Level lvl, BlockPos pos,
                                              Player plr, InteractionHand hand, BlockHitResult hit) {
        // In RELIEF mode, or when FluidUtil does nothing, the call passes to the default
        // interaction, which is useWithoutItem, so clicking with an item that is not a fluid
        // container cycles the mode or opens the menu.
        if (st.getValue(MODE) != ReactorPortKind.RELIEF
                && FluidUtil.interactWithFluidHandler(plr, hand, lvl, pos, hit.getDirection())) {
            return ItemInteractionResult.sidedSuccess(lvl.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public void animateTick(BlockState state, Level lvl, BlockPos pos, RandomSource random) {
        ReactorEffects.structure(lvl, pos, random);
        // A hot-leg port steams with the heat of a nearby reactor.
        if (state.getValue(MODE) == ReactorPortKind.HOT_LEG) {
            // Looks for a reactor within 6 blocks, a smaller radius than the 10 used by structure.
            ReactorEffects.State st = ReactorEffects.nearest(pos, 6);
            // Intensity is heat × 0.8, so at most 0.8. steam does nothing at or below 0.02, which
            // means heat up to 0.025, i.e. up to 137.5 degrees.
            if (st != null) ReactorEffects.steam(lvl, pos, random, st.heat() * 0.8f);
        }
        if (!(lvl.getBlockEntity(pos) instanceof ReactorPortBlockEntity be) || !be.isVenting()) return;
        // Venting: a heavy plume of steam and smoke with a low hiss.
        double x = pos.getX() + 0.5, y = pos.getY() + 1.0, z = pos.getZ() + 0.5;
        // Four fast clouds are added on every animation tick while venting, with no random gate.
        for (int i = 0; i < 4; i++) {
            lvl.addParticle(ParticleTypes.CLOUD, x + (random.nextDouble() - 0.5) * 0.4, y,
                    z + (random.nextDouble() - 0.5) * 0.4, (random.nextDouble() - 0.5) * 0.04,
                    0.22 + random.nextDouble() * 0.1, (random.nextDouble() - 0.5) * 0.04);
        }
        // One large smoke puff is added per tick, 0.2 above the clouds.
        lvl.addParticle(ParticleTypes.LARGE_SMOKE, x, y + 0.2, z, 0, 0.12, 0);
        // The hiss plays 1 in 6 ticks at a fixed low pitch of 0.6, positioned at the port's
        // centre.
        if (random.nextInt(6) == 0) {
            lvl.playLocalSound(x, y, z, ModSounds.STEAM_HISS.get(), SoundSource.BLOCKS, 0.4f, 0.6f, false);
        }
    }
}
