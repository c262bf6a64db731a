package com.example.goingnuclear.reactor;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * RBMK graphite block bored with a pressure tube. It counts as graphite in the core; its kind
 * marks a fuel column or a control-rod column.
 */
public class RbmkChannelBlock extends Block {
    /**
     * The kind is fixed per registered block and marks a fuel column or a rod column.
     */
    public enum Kind { FUEL, ROD }

    private final Kind kind;

    /**
     * This class is not a ReactorPart, so the shell flood fill does not follow it.
     */
    public RbmkChannelBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }
}
