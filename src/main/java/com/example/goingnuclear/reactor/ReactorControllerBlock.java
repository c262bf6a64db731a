/*
 * A horizontally facing controller block whose live data is held by ReactorControllerBlockEntity.
 * The ticker routes to the entity's client or server tick by side, and comparators read the
 * entity's comparatorSignal. A server-side right-click asks the entity to rescan and shows its
 * insertion value. Each client animation tick first runs the shared structure effects. Then, only
 * while the entity reports an assembled reactor, it adds an alarm LED, radiation dust and heat
 * smoke or lava, driven by the entity's alarm, radiation and temperature values.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The "brain" of a reactor. Right-clicking requests a structure scan and reports the
 * current rod insertion; comparators read its signal.
 */
public class ReactorControllerBlock extends BaseEntityBlock implements ReactorPart {
    /**
     * Returned by codec(), built by simpleCodec from the Properties constructor.
     */
    public static final MapCodec<ReactorControllerBlock> CODEC = simpleCodec(ReactorControllerBlock::new);

    // Shared dust options for the radiation particles.
    private static final DustParticleOptions RADIATION_DUST =
            new DustParticleOptions(new Vector3f(0.4f, 1.0f, 0.25f), 0.8f);

    public ReactorControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> bld) {
        bld.add(HorizontalDirectionalBlock.FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Facing is the opposite of the placer's look direction, so the block's front turns toward
        // them.
        return defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState st, Rotation rot) {
        return st.setValue(HorizontalDirectionalBlock.FACING, rot.rotate(st.getValue(HorizontalDirectionalBlock.FACING)));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation Mirror gives for the current facing, so it reuses
        // rotate above.
        return state.rotate(mirror.getRotation(state.getValue(HorizontalDirectionalBlock.FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState st) {
        return new ReactorControllerBlockEntity(pos, st);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level lvl, BlockState st, BlockEntityType<T> type) {
        // createTickerHelper yields a ticker only when the requested type is the registered
        // controller type. The client and server each get their own static tick method.
        return createTickerHelper(type, ModBlockEntities.REACTOR_CONTROLLER.get(),
                lvl.isClientSide
                        ? (level, pos, state, blockEntity) -> ReactorControllerBlockEntity.clientTick(level, pos, state, blockEntity)
                        : (level, pos, state, blockEntity) -> ReactorControllerBlockEntity.serverTick(level, pos, state, blockEntity));
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState st, Level lvl, BlockPos pos) {
        // A missing or different block entity gives signal 0.
        return lvl.getBlockEntity(pos) instanceof ReactorControllerBlockEntity be ? be.comparatorSignal() : 0;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState st, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client returns at once; the scan request and the message happen only on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof ReactorControllerBlockEntity be) {
            be.requestScan();
            // The true flag shows the text above the hotbar rather than in chat. The insertion
            // value is read straight after requestScan is called.
            player.displayClientMessage(Component.translatable("reactor.goingnuclear.rods_set", be.getInsertion()), true);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void animateTick(BlockState st, Level level, BlockPos pos, RandomSource rnd) {
        ReactorEffects.structure(level, pos, rnd);
        // Structure effects run even when nothing is assembled; everything below needs a
        // controller entity that reports an assembled reactor.
        if (!(level.getBlockEntity(pos) instanceof ReactorControllerBlockEntity be) || !be.isAssembled()) return;
        // Red status LED flickers while the alarm is on.
        if (be.alarm() && (level.getGameTime() / 5) % 2 == 0 && rnd.nextInt(2) == 0
                && st.hasProperty(HorizontalDirectionalBlock.FACING)) {
            // Gate for the LED: (gameTime / 5) % 2 is 0 on ticks 0–4, 10–14 and so on, and a
            // further 1-in-2 roll then halves those chances.
            Direction f = st.getValue(HorizontalDirectionalBlock.FACING);
            // LED sits just off the face, offset toward its right on that face's plane.
            Direction right = f.getCounterClockWise();
            // The LED sits 0.72 along the facing, i.e. 0.22 past the face, and 0.25 to the side,
            // at height 0.78, with jitter. Facing north gives centre x 0.25 and z -0.22 relative
            // to the block.
            level.addParticle(new DustParticleOptions(new Vector3f(1.0f, 0.15f, 0.08f), 1.1f),
                    pos.getX() + 0.5 + f.getStepX() * 0.72 + right.getStepX() * 0.25 + (rnd.nextDouble() - 0.5) * 0.3,
                    pos.getY() + 0.78 + (rnd.nextDouble() - 0.5) * 0.25,
                    pos.getZ() + 0.5 + f.getStepZ() * 0.72 + right.getStepZ() * 0.25 + (rnd.nextDouble() - 0.5) * 0.3,
                    0, 0.01, 0);
        }
        // Radiation dust, more frequent as radiation rises.
        float rad = be.getRadiation();
        // Dust appears only above radiation 8. The chance is 0.1 + rad/100, e.g. 0.3 at rad 20,
        // and from rad 90 it is certain every tick.
        if (rad > 8 && rnd.nextFloat() < 0.1f + rad / 100f) {
            level.addParticle(RADIATION_DUST, pos.getX() + rnd.nextDouble(), pos.getY() + 1.0 + rnd.nextDouble() * 0.5,
                    pos.getZ() + rnd.nextDouble(), 0, 0.03, 0);
        }
        // Above 400 degrees there is a 1-in-3 chance of cosy smoke each tick.
        if (be.getTemperature() > 400f && rnd.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, pos.getX() + rnd.nextDouble(),
                    pos.getY() + 1.0, pos.getZ() + rnd.nextDouble(), 0, 0.03, 0);
        }
        // Above 900 degrees lava pops are added 1 in 4, on top of the smoke from the check above.
        if (be.getTemperature() > 900f && rnd.nextInt(4) == 0) {
            level.addParticle(ParticleTypes.LAVA, pos.getX() + rnd.nextDouble(), pos.getY() + 1.0,
                    pos.getZ() + rnd.nextDouble(), 0, 0, 0);
        }
    }
}
