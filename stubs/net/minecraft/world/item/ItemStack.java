// Stand-in for Minecraft: a count of one item with its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    /**
     * Damage is kept in this field, not in the DAMAGE component, so get and has for that component
     * miss it, unlike the game.
     */
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return tag.contains(getItem()); }

    /**
     * Read from the item only; in the game a stack's own MAX_STACK_SIZE component can change it.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    // ----- data components -----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    /**
     * Only components set on this stack count; the game's get and has also see the item's default
     * ones.
     */
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> f) {
        return set(type, f.apply(getOrDefault(type, fallback)));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    // ----- damage -----

    public boolean isDamageableItem() { return getItem().getMaxDamage() > 0; }

    public int getMaxDamage() { return getItem().getMaxDamage(); }

    public int getDamageValue() { return damage; }

    public void setDamageValue(int d) { damage = Math.max(0, d); }

    /** Wears the item; creative players do not wear items. Used up at its durability, emptying that slot. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // The full amount applies on either side, with no enchantment reduction, sound or event;
        // the game does its durability work on the server and lets enchantments lower it.
        if (!isDamageableItem() || (entity instanceof Player p && p.getAbilities().instabuild)) return;
        setDamageValue(damage + amount);
        if (damage >= getMaxDamage()) shrink(1);
    }

    // ----- copies and comparison -----

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, n);
        c.damage = damage;
        c.components.putAll(components);
        return c;
    }

    public ItemStack split(int n) {
        int m = Math.min(n, getCount());
        ItemStack out = copyWithCount(m);
        shrink(m);
        return out;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.damage == b.damage && Objects.equals(a.components, b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) { return a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    // ----- NBT -----

    /** The stack as {id, count, components}; components without a codec are not saved. */
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        // An empty stack is saved as air with count 0; the game throws when asked to save an empty
        // stack.
        CompoundTag tag = prefix instanceof CompoundTag c ? c : new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        CompoundTag comps = new CompoundTag();
        if (damage > 0) comps.putInt("minecraft:damage", damage);
        components.forEach((type, value) -> encode(type, value, comps));
        if (!comps.isEmpty()) tag.put("components", comps);
        return tag;
    }

    public Tag save(HolderLookup.Provider registries) { return save(registries, new CompoundTag()); }

    @SuppressWarnings("unchecked")
    private static <T> void encode(DataComponentType<T> type, Object value, CompoundTag out) {
        if (type.codec() == null) return;
        ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
        type.codec().encodeStart(NbtOps.INSTANCE, (T) value).result().ifPresent(t -> out.put(id.toString(), t));
    }

    /** The stack saved in the tag, or EMPTY when the tag holds none. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (!tag.contains("id")) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        if (stack.isEmpty()) return EMPTY;
        CompoundTag comps = tag.getCompound("components");
        for (String key : comps.getAllKeys()) {
            if (key.equals("minecraft:damage")) {
                stack.damage = comps.getInt(key);
                continue;
            }
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(key));
            if (type != null) decode(type, comps.get(key), stack);
        }
        return stack;
    }

    private static <T> void decode(DataComponentType<T> type, Tag value, ItemStack stack) {
        if (type.codec() != null) type.codec().parse(NbtOps.INSTANCE, value).result().ifPresent(v -> stack.set(type, v));
    }

    // ----- use -----

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    public Rarity getRarity() { return getItem().getRarity(); }

    public String getDescriptionId() { return getItem().getDescriptionId(this); }

    public Component getHoverName() { return getItem().getName(this); }

    /** The tooltip: the name, the item's own lines, then what ItemTooltipEvent listeners add. */
    public java.util.List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        // The name carries no rarity colour, and no enchantment, attribute or advanced lines
        // follow, which the game's tooltip adds.
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
