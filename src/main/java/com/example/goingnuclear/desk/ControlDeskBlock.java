/*
 * Defines the control desk block in a normal and a physics variant. A constructor flag picks the
 * variant, selects its shape and is sent to the client when the menu opens. The block keeps a
 * horizontal FACING set against the placer and preserved through rotation and mirroring. It
 * creates a ControlDeskBlockEntity, ticks it only on the server and spawns ambient client effects
 * through ReactorEffects.
 */
package com.example.goingnuclear.desk;

import com.example.goingnuclear.machine.ShapeUtil;
import com.example.goingnuclear.reactor.ReactorEffects;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ControlDeskBlock extends BaseEntityBlock {
    /**
     * simpleCodec binds the one-argument constructor, so a desk built from this codec always has
     * physics set to false.
     */
    public static final MapCodec<ControlDeskBlock> CODEC = simpleCodec(ControlDeskBlock::new);

    /** Cabinet base (y0-9) with a stepped front top and a tall back section (up to y26). */
    private static final VoxelShape SHAPE = ShapeUtil.union(
            new double[] {0, 0, 0, 16, 9, 16},
            new double[] {0, 9, 0, 16, 11, 6},
            new double[] {0, 9, 6, 16, 13, 10},
            new double[] {0, 9, 10, 16, 24, 16},
            new double[] {0, 24, 9, 16, 26, 16});

    /** Shape for the physics variant. */
    private static final VoxelShape PHYSICS_SHAPE = ShapeUtil.union(
            new double[] {0, 0, 0, 16, 12, 16},
            new double[] {3, 12, 7, 13, 21, 16},
            new double[] {3, 12, 1.5, 13, 13, 5});

    private final boolean physics;
    public boolean isPhysics() { return physics; }

    @Override
    public void animateTick(BlockState state, Level lvl, BlockPos pos, RandomSource rnd) { ReactorEffects.desk(lvl, pos, rnd); }

    public ControlDeskBlock(BlockBehaviour.Properties properties) {
        // Defaults to the normal, non-physics variant.
        this(properties, false);
    }

    public ControlDeskBlock(BlockBehaviour.Properties properties, boolean physics) {
        super(properties);
        this.physics = physics;
        // New desks face north until getStateForPlacement sets the real direction.
        this.registerDefaultState(this.stateDefinition.any().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> bld) {
        // FACING must be registered here; setValue on a state without it throws, which would break
        // the constructor and every method below.
        bld.add(HorizontalDirectionalBlock.FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Turns the front toward the placer: a player looking north gets a desk facing south.
        return this.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState st, Rotation rot) {
        return st.setValue(HorizontalDirectionalBlock.FACING, rot.rotate(st.getValue(HorizontalDirectionalBlock.FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring becomes a rotation of FACING: a desk facing along the mirrored axis turns 180
        // degrees, while one facing across it is unchanged.
        return state.rotate(mirror.getRotation(state.getValue(HorizontalDirectionalBlock.FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState st, BlockGetter lvl, BlockPos pos, CollisionContext ctx) {
        // The chosen shape table and FACING go to ShapeUtil.facing to orient it; by default this
        // shape also serves as the collision shape.
        return ShapeUtil.facing(physics ? PHYSICS_SHAPE : SHAPE, st.getValue(HorizontalDirectionalBlock.FACING));
    }

    @Override
    protected RenderShape getRenderShape(BlockState st) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ControlDeskBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level lvl, BlockState st, BlockEntityType<T> type) {
        // Client levels get no ticker, so serverTick runs only on the server.
        if (lvl.isClientSide) return null;
        // The helper returns null for any other block entity type, so the ticker only runs for
        // control desks.
        return createTickerHelper(type, ModBlockEntities.CONTROL_DESK.get(),
                (l, blockPos, blockState, entity) -> ControlDeskBlockEntity.serverTick(l, blockPos, blockState, entity));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level lvl, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success so the hand swings; the server opens the menu.
        if (lvl.isClientSide) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp && lvl.getBlockEntity(pos) instanceof ControlDeskBlockEntity be) {
            // The position and physics flag travel with the open-menu packet, and the client menu
            // must read them in this same order.
            sp.openMenu(be, buf -> {
                buf.writeBlockPos(pos);
                buf.writeBoolean(physics);
            });
        }
        // CONSUME is returned even when no desk entity was found, so the click is not passed on.
        return InteractionResult.CONSUME;
    }
}
