// Stand-in for Minecraft: the vanilla blocks the mod and the flat ground use, registered under minecraft:.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable().noLootTable()));
    public static final Block STONE = register("stone", simple(MapColor.STONE, 1.5f, 6f, BlockTags.BASE_STONE_OVERWORLD, BlockTags.STONE_ORE_REPLACEABLES));
    public static final Block DEEPSLATE = register("deepslate", simple(MapColor.DEEPSLATE, 3f, 6f, BlockTags.BASE_STONE_OVERWORLD, BlockTags.DEEPSLATE_ORE_REPLACEABLES));
    public static final Block ANDESITE = register("andesite", simple(MapColor.STONE, 1.5f, 6f, BlockTags.BASE_STONE_OVERWORLD, BlockTags.STONE_ORE_REPLACEABLES));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", simple(MapColor.STONE, 1.5f, 6f));
    /**
     * A plain block with one fixed bottom-half shape; Minecraft's slab has TYPE and WATERLOGGED
     * properties, so top and double slabs cannot be made with this class.
     */
    public static final Block POLISHED_ANDESITE_SLAB = register("polished_andesite_slab", shaped(Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6f), Block.box(0, 0, 0, 16, 8, 16)));
    public static final Block TUFF = register("tuff", simple(MapColor.STONE, 1.5f, 6f, BlockTags.BASE_STONE_OVERWORLD, BlockTags.DEEPSLATE_ORE_REPLACEABLES));
    public static final Block GRASS_BLOCK = register("grass_block", simple(MapColor.GRASS, 0.6f, 0.6f, BlockTags.DIRT));
    public static final Block DIRT = register("dirt", simple(MapColor.DIRT, 0.5f, 0.5f, BlockTags.DIRT));
    public static final Block COARSE_DIRT = register("coarse_dirt", simple(MapColor.DIRT, 0.5f, 0.5f, BlockTags.DIRT));
    public static final Block PODZOL = register("podzol", simple(MapColor.DIRT, 0.5f, 0.5f, BlockTags.DIRT));
    public static final Block MUD = register("mud", simple(MapColor.DIRT, 0.5f, 0.5f, BlockTags.DIRT));
    public static final Block MOSS_BLOCK = register("moss_block", simple(MapColor.PLANT, 0.1f, 0.1f, BlockTags.DIRT));
    public static final Block MOSS_CARPET = register("moss_carpet", shaped(Properties.of().mapColor(MapColor.PLANT).strength(0.1f), Block.box(0, 0, 0, 16, 1, 16)));
    public static final Block GRAVEL = register("gravel", simple(MapColor.STONE, 0.6f, 0.6f));
    public static final Block BEDROCK = register("bedrock", simple(MapColor.STONE, -1f, 3600000f));
    /**
     * A plain block that reports a water fluid state; Minecraft's water is a liquid block with a
     * LEVEL property, which this block has no way to store.
     */
    public static final Block WATER = register("water", new Block(Properties.of().mapColor(MapColor.WATER).noCollission().replaceable().liquid().strength(100f)
            .noLootTable().pushReaction(PushReaction.DESTROY)) {
        @Override
        protected FluidState getFluidState(BlockState state) { return Fluids.WATER.defaultFluidState(); }
    }, BlockTags.REPLACEABLE_BY_TREES);
    /**
     * A plain block with no AGE or side-attachment properties, while Minecraft's fire block has
     * both and burns out or spreads on ticks.
     */
    public static final Block FIRE = register("fire", new Block(Properties.of().mapColor(MapColor.FIRE).noCollission().replaceable().instabreak().lightLevel(s -> 15).noLootTable()));
    public static final Block SHORT_GRASS = register("short_grass", plant(), BlockTags.REPLACEABLE_BY_TREES);
    /**
     * A single plain block with no HALF property, unlike Minecraft's tall grass and large fern,
     * which are two-block plants.
     */
    public static final Block TALL_GRASS = register("tall_grass", plant(), BlockTags.REPLACEABLE_BY_TREES);
    public static final Block FERN = register("fern", plant(), BlockTags.REPLACEABLE_BY_TREES);
    public static final Block LARGE_FERN = register("large_fern", plant(), BlockTags.REPLACEABLE_BY_TREES);
    public static final Block DEAD_BUSH = register("dead_bush", plant(), BlockTags.REPLACEABLE_BY_TREES);
    public static final VineBlock VINE = register("vine", new VineBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().replaceable().strength(0.2f)), BlockTags.REPLACEABLE_BY_TREES);
    public static final LeavesBlock OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2f).noOcclusion()), BlockTags.LEAVES, BlockTags.REPLACEABLE_BY_TREES);
    /**
     * A plain block without the AXIS property that Minecraft's logs have, so a sideways log cannot
     * be made.
     */
    public static final Block OAK_LOG = register("oak_log", simple(MapColor.WOOD, 2f, 2f, BlockTags.LOGS));
    public static final Block BOOKSHELF = register("bookshelf", simple(MapColor.WOOD, 1.5f, 1.5f));
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().noCollission().strength(4f).requiresCorrectToolForDrops()));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f).noOcclusion()), BlockTags.IMPERMEABLE);
    public static final IronBarsBlock GLASS_PANE = register("glass_pane", new IronBarsBlock(Properties.of().strength(0.3f).noOcclusion()));
    public static final IronBarsBlock IRON_BARS = register("iron_bars", new IronBarsBlock(Properties.of().strength(5f, 6f).requiresCorrectToolForDrops().noOcclusion()));
    public static final Block IRON_BLOCK = register("iron_block", simple(MapColor.METAL, 5f, 6f));
    public static final Block NETHERITE_BLOCK = register("netherite_block", simple(MapColor.COLOR_BLACK, 50f, 1200f));
    public static final Block COBBLESTONE = register("cobblestone", simple(MapColor.STONE, 2f, 6f));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", simple(MapColor.STONE, 2f, 6f));
    public static final Block SMOOTH_STONE = register("smooth_stone", simple(MapColor.STONE, 2f, 6f));
    public static final Block STONE_BRICKS = register("stone_bricks", simple(MapColor.STONE, 1.5f, 6f));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", simple(MapColor.STONE, 1.5f, 6f));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", simple(MapColor.STONE, 1.5f, 6f));
    /**
     * One fixed post shape for every state; Minecraft's wall has up and side-connection
     * properties, and its shape follows them.
     */
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", shaped(Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6f).forceSolidOn(), Block.box(4, 0, 4, 12, 16, 12)));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", simple(MapColor.DEEPSLATE, 3.5f, 6f));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", simple(MapColor.DEEPSLATE, 3.5f, 6f));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", simple(MapColor.DEEPSLATE, 3.5f, 6f));
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", simple(MapColor.DEEPSLATE, 3.5f, 6f));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", simple(MapColor.DEEPSLATE, 3.5f, 6f));
    public static final Block NETHER_BRICKS = register("nether_bricks", simple(MapColor.COLOR_BLACK, 2f, 6f));
    public static final Block CRACKED_NETHER_BRICKS = register("cracked_nether_bricks", simple(MapColor.COLOR_BLACK, 2f, 6f));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", simple(MapColor.COLOR_BLACK, 1.5f, 6f));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", simple(MapColor.COLOR_BLACK, 1.5f, 6f));
    /**
     * The chest has no FACING, TYPE or WATERLOGGED property, unlike Minecraft's chest, so every
     * chest here has one orientation and is single.
     */
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5f).noOcclusion()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of().mapColor(MapColor.FIRE).strength(5f, 6f)) {
        @Override
        protected boolean isSignalSource(BlockState state) { return true; }

        @Override
        protected int getSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
                net.minecraft.core.Direction direction) {
            return 15;
        }
    });
    public static final Block CAULDRON = register("cauldron", new Block(Properties.of().mapColor(MapColor.STONE).strength(2f).requiresCorrectToolForDrops().noOcclusion()));
    /**
     * A fixed upright shape with no FACING, POWERED or WATERLOGGED property, unlike Minecraft's
     * lightning rod.
     */
    public static final Block LIGHTNING_ROD = register("lightning_rod", shaped(Properties.of().mapColor(MapColor.METAL).strength(3f, 6f).noOcclusion(), Block.box(6, 0, 6, 10, 16, 10)));
    public static final Block OBSIDIAN = register("obsidian", simple(MapColor.COLOR_BLACK, 50f, 1200f));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50f, 1200f).lightLevel(s -> 10)));
    public static final Block END_STONE = register("end_stone", simple(MapColor.STONE, 3f, 9f));
    public static final AmethystClusterBlock AMETHYST_CLUSTER = register("amethyst_cluster", new AmethystClusterBlock(Properties.of().strength(1.5f).noOcclusion().lightLevel(s -> 5)));
    public static final Block ICE = register("ice", new Block(Properties.of().mapColor(MapColor.WATER).strength(0.5f).noOcclusion()));
    public static final Block PACKED_ICE = register("packed_ice", simple(MapColor.WATER, 0.5f, 0.5f));
    public static final Block BLUE_ICE = register("blue_ice", simple(MapColor.WATER, 2.8f, 2.8f));
    public static final Block SNOW_BLOCK = register("snow_block", simple(MapColor.NONE, 0.2f, 0.2f, BlockTags.SNOW));
    public static final Block WHITE_CONCRETE = register("white_concrete", simple(MapColor.NONE, 1.8f, 1.8f));
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", simple(MapColor.COLOR_GRAY, 1.8f, 1.8f));
    public static final Block GRAY_CONCRETE = register("gray_concrete", simple(MapColor.COLOR_GRAY, 1.8f, 1.8f));
    public static final Block BLACK_CONCRETE = register("black_concrete", simple(MapColor.COLOR_BLACK, 1.8f, 1.8f));
    public static final Block RED_CONCRETE = register("red_concrete", simple(MapColor.FIRE, 1.8f, 1.8f));
    public static final Block YELLOW_CONCRETE = register("yellow_concrete", simple(MapColor.NONE, 1.8f, 1.8f));
    public static final Block COPPER_BLOCK = register("copper_block", copper());
    public static final Block EXPOSED_COPPER = register("exposed_copper", copper());
    public static final Block WEATHERED_COPPER = register("weathered_copper", copper());
    public static final Block OXIDIZED_COPPER = register("oxidized_copper", copper());
    public static final Block CUT_COPPER = register("cut_copper", copper());
    public static final Block EXPOSED_CUT_COPPER = register("exposed_cut_copper", copper());
    public static final Block WEATHERED_CUT_COPPER = register("weathered_cut_copper", copper());
    public static final Block OXIDIZED_CUT_COPPER = register("oxidized_cut_copper", copper());

    @SafeVarargs
    private static <B extends Block> B register(String id, B block, TagKey<Block>... tags) {
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
        // Tags are bound in code, and only the ones listed for each block; Minecraft fills block
        // tags from data packs, where these blocks also sit in other tags, such as the
        // tool-mineable ones.
        for (TagKey<Block> t : tags) t.bind(block);
        return block;
    }

    @SafeVarargs
    private static Block simple(MapColor color, float strength, float resistance, TagKey<Block>... tags) {
        Block b = new Block(Properties.of().mapColor(color).strength(strength, resistance));
        for (TagKey<Block> t : tags) t.bind(b);
        return b;
    }

    private static Block plant() {
        return new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().replaceable().instabreak());
    }

    private static Block copper() {
        return new WeatheringCopperFullBlock(Properties.of().mapColor(MapColor.METAL).strength(3f, 6f).requiresCorrectToolForDrops());
    }

    private static Block shaped(Properties properties, VoxelShape shape) {
        return new Block(properties.noOcclusion()) {
            @Override
            protected VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level,
                    net.minecraft.core.BlockPos pos, CollisionContext context) {
                return shape;
            }
        };
    }
}
