// Stand-in for Minecraft: a lightning bolt; it lasts a few ticks and burns nothing when visual only.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    public void tick() {
        super.tick();
        // This bolt never burns or hurts anything, while vanilla lightning does unless it is
        // visual only.
        if (tickCount > 8) discard();
    }
}
