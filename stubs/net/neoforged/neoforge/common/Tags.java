// Stand-in for NeoForge: the shared "c" tags, with the vanilla members the game's tag files give them.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class Blocks {
        public static final TagKey<Block> GLASS_PANES = TagKey.create(Registries.BLOCK,
                ResourceLocation.fromNamespaceAndPath("c", "glass_panes")).bind(net.minecraft.world.level.block.Blocks.GLASS_PANE);
    }
}
