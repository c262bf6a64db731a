// Stand-in for Minecraft: a lingering cloud that gives its effects to living entities inside.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Unlike Minecraft, the cloud acts from its first tick with no wait time and keeps no per-entity
 * reapplication delay, so each entity inside gets fresh copies every 5 ticks.
 */
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float radius = 3f, radiusPerTick;
    private int duration = 600;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public void setRadius(float radius) { this.radius = radius; }
    public float getRadius() { return radius; }
    public void setRadiusPerTick(float r) { radiusPerTick = r; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getDuration() { return duration; }
    public void addEffect(MobEffectInstance e) { effects.add(e); }

    /** Every 5 ticks, living entities within the radius get a copy of each effect. */
    @Override
    public void tick() {
        super.tick();
        radius += radiusPerTick;
        if (tickCount >= duration || radius < 0.5f) {
            discard();
            return;
        }
        if (tickCount % 5 != 0) return;
        AABB box = new AABB(getX() - radius, getY() - 0.5, getZ() - radius, getX() + radius, getY() + 3, getZ() + radius);
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, box)) {
            double dx = e.getX() - getX(), dz = e.getZ() - getZ();
            if (dx * dx + dz * dz <= radius * radius)
                for (MobEffectInstance m : effects) e.addEffect(new MobEffectInstance(m));
        }
    }
}
