// Stand-in for Minecraft: the vanilla block tags the mod reads (members bound by the host's blocks).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only the tags listed here exist in this stub; the game's class names many more.
 */
public final class BlockTags {
    public static final TagKey<Block> ANVIL = vanilla("anvil");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = vanilla("base_stone_overworld");
    public static final TagKey<Block> CROPS = vanilla("crops");
    public static final TagKey<Block> DEEPSLATE_ORE_REPLACEABLES = vanilla("deepslate_ore_replaceables");
    public static final TagKey<Block> DIRT = vanilla("dirt");
    public static final TagKey<Block> FLOWERS = vanilla("flowers");
    public static final TagKey<Block> IMPERMEABLE = vanilla("impermeable");
    public static final TagKey<Block> LEAVES = vanilla("leaves");
    public static final TagKey<Block> LOGS = vanilla("logs");
    public static final TagKey<Block> PLANKS = vanilla("planks");
    public static final TagKey<Block> REPLACEABLE_BY_TREES = vanilla("replaceable_by_trees");
    public static final TagKey<Block> SAND = vanilla("sand");
    public static final TagKey<Block> SAPLINGS = vanilla("saplings");
    public static final TagKey<Block> SNOW = vanilla("snow");
    public static final TagKey<Block> STONE_ORE_REPLACEABLES = vanilla("stone_ore_replaceables");
    public static final TagKey<Block> WOODEN_SLABS = vanilla("wooden_slabs");
    public static final TagKey<Block> WOODEN_STAIRS = vanilla("wooden_stairs");
    public static final TagKey<Block> WOOL = vanilla("wool");

    public static TagKey<Block> create(ResourceLocation id) {
        return TagKey.create(Registries.BLOCK, id);
    }

    private static TagKey<Block> vanilla(String name) {
        return create(ResourceLocation.withDefaultNamespace(name));
    }
}
