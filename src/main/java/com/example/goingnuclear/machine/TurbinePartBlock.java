/*
 * An invisible cell block of the steam turbine multiblock whose block state stores the offset to
 * its master block. master decodes that offset and pointingTo encodes it. Item and empty-hand use,
 * mining speed, breaking, pick-block, goggle information and fluid access all resolve that
 * position and act on the master there. A cell turns to air on a shape update when no
 * SteamTurbineBlock stands at its master position.
 */
package com.example.goingnuclear.machine;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.api.equipment.goggles.IProxyHoveringInformation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * A non-master cell of the 3x3 Steam Turbine ring. Interaction, breaking and goggle information
 * are delegated to the master {@link SteamTurbineBlock}/{@link SteamTurbineBlockEntity}.
 */
public class TurbinePartBlock extends Block implements IProxyHoveringInformation, EntityBlock {

    /**
     * Built through simpleCodec, the codec holds only the block properties.
     */
    public static final MapCodec<TurbinePartBlock> CODEC = simpleCodec(TurbinePartBlock::new);

    /** Per-axis offset from this cell to the master block, stored +1 (1 means the same coordinate). */
    public static final IntegerProperty DX = IntegerProperty.create("dx", 0, 2);
    public static final IntegerProperty DY = IntegerProperty.create("dy", 0, 2);
    public static final IntegerProperty DZ = IntegerProperty.create("dz", 0, 2);

    public TurbinePartBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default 1,1,1 points at the cell itself, which is never a SteamTurbineBlock, so a
        // cell left in that state counts as having no master.
        registerDefaultState(stateDefinition.any().setValue(DX, 1).setValue(DY, 1).setValue(DZ, 1));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(DX, DY, DZ);
    }

    /**
     * Subtracts 1 from each stored value: a cell at (10,64,10) with DX=2, DY=1, DZ=0 has its
     * master at (11,64,9).
     */
    public static BlockPos master(BlockState state, BlockPos pos) {
        return pos.offset(state.getValue(DX) - 1, state.getValue(DY) - 1, state.getValue(DZ) - 1);
    }

    /**
     * Inverse of master; each axis difference must be -1, 0 or 1, since the properties only allow
     * 0 to 2 and setValue rejects anything else with an IllegalArgumentException.
     */
    public static BlockState pointingTo(BlockState state, BlockPos pos, BlockPos master) {
        return state.setValue(DX, master.getX() - pos.getX() + 1)
                .setValue(DY, master.getY() - pos.getY() + 1)
                .setValue(DZ, master.getZ() - pos.getZ() + 1);
    }

    /**
     * Only the block type at the decoded position is checked, not whether it belongs to this
     * particular structure.
     */
    private static boolean hasMaster(BlockGetter level, BlockState state, BlockPos pos) {
        return level.getBlockState(master(state, pos)).getBlock() instanceof SteamTurbineBlock;
    }

    /** Only the six cells face-adjacent to the master expose a handler, and only on their
     * outward face; the tank itself comes from {@link
     * SteamTurbineBlockEntity#getHandler(Direction)}. */
    @Nullable
    public static IFluidHandler fluidHandler(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        // A null side gets no handler, unlike the vent.
        if (side == null) return null;
        BlockPos master = master(state, pos);
        BlockPos delta = pos.subtract(master);
        // The offset from the master must equal the unit step toward side: a cell one block east
        // of the master answers only on its east face. Edge and corner cells have two nonzero
        // components and never match.
        if (!delta.equals(BlockPos.ZERO.relative(side))) return null;
        return level.getBlockEntity(master) instanceof SteamTurbineBlockEntity turbine ? turbine.getHandler(side) : null;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TurbinePartBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The cell has no model of its own; full shade brightness and skylight passing through
        // keep it from darkening its surroundings.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0f;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    /** Interactions on any cell are forwarded to the master block. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos master = master(state, pos);
        BlockState masterState = level.getBlockState(master);
        if (!(masterState.getBlock() instanceof SteamTurbineBlock)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The hit is rebuilt at the master position, keeping location, face and inside flag, so
        // the master handles it as if clicked directly.
        return masterState.useItemOn(stack, level, player, hand, new BlockHitResult(hit.getLocation(), hit.getDirection(), master, hit.isInside()));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockPos master = master(state, pos);
        BlockState masterState = level.getBlockState(master);
        if (!(masterState.getBlock() instanceof SteamTurbineBlock)) return InteractionResult.PASS;
        return masterState.useWithoutItem(level, player, new BlockHitResult(hit.getLocation(), hit.getDirection(), master, hit.isInside()));
    }

    /** Breaking any cell also breaks the master, which drops unless the player is in creative. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos master = master(state, pos);
        // Server only; the master drops its item unless the player is in creative, and cells left
        // without a master turn to air through updateShape.
        if (!level.isClientSide && level.getBlockState(master).getBlock() instanceof SteamTurbineBlock) {
            level.destroyBlock(master, !player.isCreative(), player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    /** Mining speed follows the master block; without a master the cell breaks instantly. */
    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        BlockPos master = master(state, pos);
        BlockState masterState = level.getBlockState(master);
        // A value of 1.0 lets a cell without a master break in one tick.
        return masterState.getBlock() instanceof SteamTurbineBlock ? masterState.getDestroyProgress(player, level, master) : 1.0f;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Any neighbor shape update rechecks the master, so orphaned cells remove themselves.
        if (!hasMaster(level, state, pos)) return Blocks.AIR.defaultBlockState();
        return state;
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        BlockPos master = master(state, pos);
        BlockState masterState = level.getBlockState(master);
        // Pick-block yields the master's item, or nothing when no master is present.
        return masterState.getBlock() instanceof SteamTurbineBlock ? masterState.getCloneItemStack(target, level, master, player) : ItemStack.EMPTY;
    }

    /** Goggle information for every cell comes from the master. */
    @Override
    public BlockPos getInformationSource(Level level, BlockPos pos, BlockState state) {
        return master(state, pos);
    }
}
