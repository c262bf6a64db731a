// Stand-in for Minecraft: the feature flags on by default (none in the stand-in).
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.EMPTY;

    private FeatureFlags() {}
}
