// Stand-in for catnip: hands out model buffers for block states and partial models.
package net.createmod.catnip.render;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.world.level.block.state.BlockState;

public class CachedBuffers {
    /**
     * A new buffer on every call, while catnip caches them.
     */
    public static SuperByteBuffer block(BlockState state) {
        return new SuperByteBuffer();
    }

    public static SuperByteBuffer block(SuperByteBufferCache.Compartment<BlockState> compartment, BlockState state) {
        return new SuperByteBuffer();
    }

    public static SuperByteBuffer partial(PartialModel partial, BlockState referenceState) {
        return new SuperByteBuffer();
    }
}
