// Stand-in for Minecraft: a creative inventory tab and the items it shows.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final ResourceLocation backgroundTexture;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(Builder b) {
        this.displayName = b.displayName;
        this.iconGenerator = b.iconGenerator;
        this.backgroundTexture = b.backgroundTexture;
        this.displayItemsGenerator = b.displayItemsGenerator;
    }

    /** NeoForge: a builder for a tab of a mod. */
    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }

    public ItemStack getIconItem() { return iconGenerator.get(); }

    public ResourceLocation getBackgroundTexture() { return backgroundTexture; }

    /** Runs the tab's generator again and keeps what it gives. */
    public void buildContents(ItemDisplayParameters params) {
        displayItems.clear();
        // Visibility is ignored and every stack joins one list, duplicates included; the game
        // keeps the parent and search-tab sets apart and throws on a duplicate stack.
        displayItemsGenerator.accept(params, (stack, visibility) -> displayItems.add(stack));
        // As NeoForge does, each mod may then add entries to the tab.
        var key = net.minecraft.core.registries.BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(this);
        if (key.isEmpty()) return;
        net.neoforged.fml.ModList.get().forEachModContainer((id, mod) -> {
            var ev = new net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent(key.get());
            mod.getEventBus().post(ev);
            displayItems.addAll(ev.getParentEntries());
        });
    }

    public Collection<ItemStack> getDisplayItems() { return displayItems; }

    public record ItemDisplayParameters(boolean hasPermissions, HolderLookup.Provider holders) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }

        default void accept(ItemLike item) { accept(new ItemStack(item)); }

        default void acceptAll(Collection<ItemStack> stacks) { stacks.forEach(this::accept); }
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private ResourceLocation backgroundTexture;
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> { };

        public Builder title(Component c) { displayName = c; return this; }

        public Builder icon(Supplier<ItemStack> icon) { iconGenerator = icon; return this; }

        public Builder backgroundTexture(ResourceLocation texture) { backgroundTexture = texture; return this; }

        public Builder displayItems(DisplayItemsGenerator g) { displayItemsGenerator = g; return this; }

        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
