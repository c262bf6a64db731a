// Stand-in for Minecraft: vines on up to five faces of a block.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class VineBlock extends Block {
    /**
     * Unlike the game's vines, this stub keeps the full-block shape, always survives and never
     * spreads.
     */
    public VineBlock(Properties properties) {
        super(properties);
        BlockState s = defaultBlockState();
        for (BooleanProperty p : PipeBlock.PROPERTY_BY_DIRECTION.values()) if (s.hasProperty(p)) s = s.setValue(p, false);
        registerDefaultState(s);
    }

    public static BooleanProperty getPropertyForFace(Direction face) { return PipeBlock.PROPERTY_BY_DIRECTION.get(face); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (Map.Entry<Direction, BooleanProperty> e : PipeBlock.PROPERTY_BY_DIRECTION.entrySet())
            if (e.getKey() != Direction.DOWN) builder.add(e.getValue());
    }
}
