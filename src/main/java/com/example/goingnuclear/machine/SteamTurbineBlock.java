package com.example.goingnuclear.machine;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The Steam Turbine: a Create kinetic block with a shaft on both faces of its {@link #AXIS}. The
 * turbine looks 3x3 but sits in one block; the eight cells of the ring around it, across the axis,
 * hold {@link TurbinePartBlock}s. Placing the turbine places the ring and removing it removes the
 * ring. A wrench switches it between rotation and FE.
 */
public class SteamTurbineBlock extends RotatedPillarKineticBlock implements IBE<SteamTurbineBlockEntity> {

    /** Any wrench (Create's among them) switches the generator mode. */
    private static final TagKey<Item> WRENCHES = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("c", "tools/wrench"));

    public SteamTurbineBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    /** The eight cells of the 3x3 ring around the master, in the plane across the axis. */
    public static List<BlockPos> partPositions(BlockPos master, Direction.Axis axis) {
        // Row by row, the eight cells around the master with the centre skipped. For axis Z, x and
        // y vary and z stays the master's.
        List<BlockPos> cells = new ArrayList<>(8);
        for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) {
            if (a == 0 && b == 0) continue;
            // The switch covers every Axis value, so each cell has a position.
            cells.add(switch (axis) {
                case X -> master.offset(0, a, b);
                case Y -> master.offset(a, 0, b);
                case Z -> master.offset(a, b, 0);
            });
        }
        return cells;
    }

    /** Steam goes in at the bottom and the sides across the axis; water leaves at the top. */
    public static boolean takesSteamFrom(BlockState state, Direction side) {
        // Axis X takes steam from DOWN, NORTH and SOUTH, and the shaft faces EAST and WEST refuse
        // it. Axis Y takes it from the four horizontal sides only, since DOWN and UP are on the
        // axis.
        return side != Direction.UP && side.getAxis() != state.getValue(AXIS);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState state = super.getStateForPlacement(ctx);
        // The ring needs free space: no placement while any of its cells is taken.
        for (BlockPos p : partPositions(ctx.getClickedPos(), state.getValue(AXIS)))
            if (!ctx.getLevel().getBlockState(p).canBeReplaced()) return null;
        return state;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        // The server alone places the ring, and the client gets it by block updates. A state
        // change of the same block, such as a new axis, places no second ring.
        if (level.isClientSide || oldState.is(state.getBlock())) return;
        // Also runs for setBlock (the reactor builder); cells that are taken are left alone.
        BlockState part = ModBlocks.TURBINE_PART.get().defaultBlockState();
        for (BlockPos p : partPositions(pos, state.getValue(AXIS)))
            if (level.getBlockState(p).canBeReplaced())
                level.setBlock(p, TurbinePartBlock.pointingTo(part, p, pos), Block.UPDATE_ALL);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change that keeps the block leaves the ring standing.
        if (!state.is(newState.getBlock())) {
            // Only this turbine's own cells go; a neighbouring turbine's ring is never touched.
            for (BlockPos p : partPositions(pos, state.getValue(AXIS))) {
                BlockState cell = level.getBlockState(p);
                // A cell may belong to another turbine whose ring overlaps this one. Only parts
                // that point back at this position are removed.
                if (cell.getBlock() instanceof TurbinePartBlock && TurbinePartBlock.master(cell, p).equals(pos))
                    level.removeBlock(p, false);
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    /** A wrench toggles the generator mode instead of turning the block. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Without a wrench, other items get the default interaction, such as rotating.
        if (!stack.is(WRENCHES)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SteamTurbineBlockEntity turbine)
            turbine.toggleElectric();
        // Both sides report success, so the client shows the swing while only the server toggles.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Shafts are on both faces along the axis and on no other face.
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // SteamTurbineRenderer draws shroud, fan and shaft.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public Class<SteamTurbineBlockEntity> getBlockEntityClass() {
        return SteamTurbineBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SteamTurbineBlockEntity> getBlockEntityType() {
        return ModBlockEntities.STEAM_TURBINE.get();
    }
}
