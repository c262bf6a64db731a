// Stand-in for Minecraft: an entity with health, effects, attributes and equipment.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    // ----- health -----

    public float getHealth() { return health; }

    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }

    public float getMaxHealth() { return (float) getAttribute(Attributes.MAX_HEALTH).getValue(); }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    /** NeoForge fires LivingHealEvent first; a cancelled event heals nothing. */
    public void heal(float amount) {
        LivingHealEvent e = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (e.isCanceled() || e.getAmount() <= 0) return;
        if (health > 0) setHealth(health + e.getAmount());
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike Minecraft, there is no armour and no invulnerability time after a hit, and a
        // dying non-player is removed at once instead of after a death animation.
        if (!isAlive() || amount <= 0) return false;
        setHealth(health - amount);
        if (isDeadOrDying() && !(this instanceof Player)) remove(RemovalReason.KILLED);
        return true;
    }

    // ----- effects -----

    public boolean addEffect(MobEffectInstance e) {
        MobEffectInstance old = effects.get(e.getEffect());
        if (old == null) {
            effects.put(e.getEffect(), e);
            return true;
        }
        return old.update(e);
    }

    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /** Regeneration, poison and wither act at their vanilla rates; every effect counts down. */
    private void tickEffects() {
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            MobEffectInstance e = it.next();
            int amp = e.getAmplifier(), d = e.getDuration();
            Holder<MobEffect> k = e.getEffect();
            if (k == MobEffects.REGENERATION && d % Math.max(1, 50 >> amp) == 0) heal(1);
            if (k == MobEffects.POISON && d % Math.max(1, 25 >> amp) == 0 && health > 1)
                hurt(level().damageSources().magic(), 1);
            if (k == MobEffects.WITHER && d % Math.max(1, 40 >> amp) == 0) hurt(level().damageSources().wither(), 1);
            if (!e.tick()) it.remove();
        }
    }

    // ----- attributes -----

    /** The attribute instance; every registered attribute starts at its default. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Minecraft gives null for an attribute the entity lacks, while this stub makes one for
        // any attribute asked for.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    // ----- equipment -----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    /** Moves to the spot if its block is free; false (and no move) otherwise. */
    public boolean randomTeleport(double x, double y, double z, boolean particles) {
        // Minecraft searches down for ground and checks the whole body for collisions and liquid,
        // while this stub checks only the target block.
        net.minecraft.core.BlockPos p = net.minecraft.core.BlockPos.containing(x, y, z);
        if (level().getBlockState(p).blocksMotion() || !level().isLoaded(p)) return false;
        teleportTo(x, y, z);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Minecraft burns entities in baseTick, keyed on the remaining fire ticks; here only
        // living entities burn, every 20 ticks of tickCount.
        if (isOnFire() && tickCount % 20 == 0) hurt(level().damageSources().onFire(), 1);
        tickEffects();
    }
}
