/*
 * A thin hazard layer with four horizontal boolean properties, each true when the block on that
 * side is also a ContaminationBlock. onPlace sets the connections for a new block, and updateShape
 * keeps them current as neighbours change. updateShape also turns the block to air once the block
 * below loses its sturdy top face. The outline is a one-pixel slab with no collision, and
 * entityInside applies poison and weakness on the server every 20 game ticks. Right-clicking with
 * a water bucket removes it on the server.
 */
package com.example.goingnuclear.hazard;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Thin contamination layer on the ground. Connects to neighbouring patches
 * horizontally, has no collision, poisons and weakens living entities standing in
 * it, and is washed away with a water bucket.
 */
public class ContaminationBlock extends Block {
    /**
     * In block pixels this spans the full footprint and is 1/16 of a block tall.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);

    /**
     * The vanilla direction properties are reused, one per horizontal side.
     */
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;

    public ContaminationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every side starts unconnected, and onPlace corrects this against the real neighbours.
        registerDefaultState(stateDefinition.any()
                .setValue(NORTH, false).setValue(EAST, false)
                .setValue(SOUTH, false).setValue(WEST, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST);
    }

    /**
     * Only horizontal directions are passed in. Any other value, including WEST, maps to WEST.
     */
    private static BooleanProperty prop(Direction d) {
        return switch (d) {
            case NORTH -> NORTH; case EAST -> EAST; case SOUTH -> SOUTH; default -> WEST;
        };
    }

    private BlockState connected(BlockState st, LevelAccessor lvl, BlockPos pos) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // A side is true only when the neighbour's block is an instance of this class.
            st = st.setValue(prop(d), lvl.getBlockState(pos.relative(d)).getBlock() instanceof ContaminationBlock);
        }
        return st;
    }

    @Override
    protected void onPlace(BlockState st, Level lvl, BlockPos pos, BlockState old, boolean moved) {
        // connect as soon as the patch lands; neighbours pick this one up via updateShape()
        BlockState fixed = connected(st, lvl, pos);
        // A write happens only when a side changed. The flag updates clients without triggering
        // further neighbour updates.
        if (fixed != st) lvl.setBlock(pos, fixed, Block.UPDATE_CLIENTS);
        super.onPlace(st, lvl, pos, old, moved);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter lvl, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    // no collision: entities walk through it
    @Override
    protected VoxelShape getCollisionShape(BlockState st, BlockGetter lvl, BlockPos pos, CollisionContext ctx) {
        return Shapes.empty();
    }

    @Override
    protected boolean canSurvive(BlockState st, LevelReader lvl, BlockPos pos) {
        // A sturdy top face below is required, the same test the spill placement uses.
        return lvl.getBlockState(pos.below()).isFaceSturdy(lvl, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState st, Direction dir, BlockState neighbor, LevelAccessor lvl, BlockPos pos, BlockPos neighborPos) {
        // Losing support in any direction check turns the patch into air.
        if (!canSurvive(st, lvl, pos)) return Blocks.AIR.defaultBlockState();
        if (dir.getAxis().isHorizontal()) {
            // Only the side facing the changed neighbour is recomputed.
            return st.setValue(prop(dir), neighbor.getBlock() instanceof ContaminationBlock);
        }
        return super.updateShape(st, dir, neighbor, lvl, pos, neighborPos);
    }

    @Override
    protected void entityInside(BlockState st, Level lvl, BlockPos pos, Entity ent) {
        // The timing uses the world's game time, so every entity inside is hit on the same ticks,
        // once per second.
        if (!lvl.isClientSide && ent instanceof LivingEntity living && lvl.getGameTime() % 20L == 0L) {
            // Each effect lasts 80 ticks at level I. It is reapplied every 20 ticks, so it
            // persists while the entity stays inside and fades 4 seconds after it leaves.
            living.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
            living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 0));
        }
    }

    // a water bucket washes the patch away
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stk, BlockState st, Level level, BlockPos pos,
                                              Player plr, InteractionHand hand, BlockHitResult hit) {
        if (stk.is(Items.WATER_BUCKET)) {
            if (!level.isClientSide) {
                // Removal happens only on the server. The client sees the change through the
                // normal block update.
                level.removeBlock(pos, false);
                level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.8f, 1.2f);
            }
            // sidedSuccess reports success on the client and consumption on the server for the
            // same click.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other item falls through to the default block interaction.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
