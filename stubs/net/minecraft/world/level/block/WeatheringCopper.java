// Stand-in for Minecraft: copper blocks that age one stage at a time.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Optional;

public interface WeatheringCopper {
    /**
     * Only full and cut copper age here, unlike the game's fuller map.
     */
    Map<Block, Block> NEXT_BY_BLOCK = Map.of(
            Blocks.COPPER_BLOCK, Blocks.EXPOSED_COPPER, Blocks.EXPOSED_COPPER, Blocks.WEATHERED_COPPER,
            Blocks.WEATHERED_COPPER, Blocks.OXIDIZED_COPPER,
            Blocks.CUT_COPPER, Blocks.EXPOSED_CUT_COPPER, Blocks.EXPOSED_CUT_COPPER, Blocks.WEATHERED_CUT_COPPER,
            Blocks.WEATHERED_CUT_COPPER, Blocks.OXIDIZED_CUT_COPPER);

    static Optional<Block> getNext(Block block) { return Optional.ofNullable(NEXT_BY_BLOCK.get(block)); }
}
