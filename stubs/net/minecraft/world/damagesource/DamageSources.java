// Stand-in for Minecraft: the usual damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    /**
     * Sources carry only a message id here, not the game's registered damage type.
     */
    private DamageSource source(String id) { return new DamageSource(id, null, null); }

    public DamageSource magic() { return source("magic"); }
    public DamageSource lava() { return source("lava"); }
    public DamageSource onFire() { return source("onFire"); }
    public DamageSource wither() { return source("wither"); }

    public DamageSource explosion(Entity direct, Entity causing) {
        return new DamageSource(causing != null ? "explosion.player" : "explosion", direct, causing);
    }

    public DamageSource explosion(net.minecraft.world.level.Explosion explosion) {
        return explosion == null ? explosion(null, null) : explosion(explosion.getDirectSourceEntity(), explosion.getDirectSourceEntity());
    }
}
