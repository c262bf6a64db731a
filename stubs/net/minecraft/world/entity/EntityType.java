// Stand-in for Minecraft: a kind of entity, its factory and size.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player", null, 0.6f, 1.8f);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25f, 0.25f);
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block", FallingBlockEntity::new, 0.98f, 0.98f);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, 0f, 0f);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud", AreaEffectCloud::new, 6f, 0.5f);
    /**
     * Endermen, endermites and vexes are made as plain Mob objects here, without any of the
     * behaviour of their Minecraft classes.
     */
    public static final EntityType<Mob> ENDERMAN = register("enderman", Mob::new, 0.6f, 2.9f);
    public static final EntityType<Mob> ENDERMITE = register("endermite", Mob::new, 0.4f, 0.3f);
    public static final EntityType<Mob> VEX = register("vex", Mob::new, 0.4f, 0.8f);

    private final EntityFactory<T> factory;
    private final float width, height;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id),
                new EntityType<>(factory, width, height));
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
        }
        return descriptionId;
    }

    /** A new entity of this type, or null for a type that cannot be made this way (players). */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    /** Makes the entity standing on the block at pos and adds it to the level; null if that fails. */
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        // Unlike Minecraft, spawning never calls finalizeSpawn on a mob; the entity is only
        // created, placed and added.
        T e = create(level);
        if (e == null) return null;
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360f, 0f);
        return level.addFreshEntity(e) ? e : null;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
