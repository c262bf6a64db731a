package com.example.goingnuclear.reactor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The blocks of the RBMK variant. The console and nozzle are the water reactor's controller and
 * port under their own ids, so the scan can tell the two designs apart.
 */
public final class RbmkBlocks {
    private RbmkBlocks() {}

    /** Shell block of an RBMK; its edges and corners must be shield. */
    public static class Shield extends Block implements ReactorPart {
        public Shield(BlockBehaviour.Properties properties) {
            super(properties);
        }

        /**
         * Client display tick: the shield shows the same structure effects as the other shell
         * parts.
         */
        @Override
        public void animateTick(BlockState st, Level level, BlockPos pos, RandomSource random) {
            ReactorEffects.structure(level, pos, random);
        }
    }

    /** Moderator stacked between the RBMK channels inside the core. */
    public static class Graphite extends Block {
        /**
         * Graphite is not a ReactorPart, so the shell check and flood fill do not follow it; it
         * only counts inside the core.
         */
        public Graphite(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }

    /** Controller of an RBMK: its block decides that the scan checks the RBMK design. */
    public static class Console extends ReactorControllerBlock {
        /**
         * The codec builds this subclass, so the block keeps its own type rather than becoming the
         * water reactor's controller.
         */
        public static final MapCodec<Console> CODEC = simpleCodec(Console::new);

        public Console(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends BaseEntityBlock> codec() {
            return CODEC;
        }
    }

    /** Port of an RBMK shell, with the same modes as the water reactor's nozzle. */
    public static class Nozzle extends ReactorPortBlock {
        /**
         * The codec builds this subclass, so the block keeps its own type rather than becoming the
         * water reactor's port.
         */
        public static final MapCodec<Nozzle> CODEC = simpleCodec(Nozzle::new);

        public Nozzle(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends BaseEntityBlock> codec() {
            return CODEC;
        }
    }
}
