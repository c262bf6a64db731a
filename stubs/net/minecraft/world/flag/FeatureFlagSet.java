// Stand-in for Minecraft: a set of experimental feature flags (the stand-in has no flags).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {}
}
