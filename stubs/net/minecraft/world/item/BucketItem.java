// Stand-in for Minecraft: a bucket, empty or holding a fluid (emptied and filled through NeoForge's fluid handler).
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }
}
