// Stand-in for Minecraft: a block that falls (or is flung) and lands as a block again.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.AIR.defaultBlockState();
    /** Whether it drops as an item when it cannot land. */
    public boolean dropItem = true;
    public int time;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    /** Lifts the block out of the level (leaving its fluid or air) and adds it as a falling entity. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        e.blockState = state;
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        BlockState left = state.getFluidState().isEmpty() ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState();
        level.setBlock(pos, left, Block.UPDATE_ALL);
        level.addFreshEntity(e);
        return e;
    }

    public BlockState getBlockState() { return blockState; }

    /** Falls; on landing it becomes the block again where that is free, and is gone either way. */
    @Override
    public void tick() {
        time++;
        super.tick();
        if (onGround) {
            BlockPos at = blockPosition();
            // A blocked landing spot loses the block here, while vanilla drops it as an item when
            // dropItem is set.
            if (level().getBlockState(at).canBeReplaced()) level().setBlock(at, blockState, Block.UPDATE_ALL);
            discard();
        } else if (time > 600 || getY() < level().getMinBuildHeight()) {
            discard();
        }
    }
}
