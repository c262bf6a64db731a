package com.example.goingnuclear.radiation;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Radiation math. Sources are modelled as point sources:
 *
 * <pre>  dose_rate_gamma = K_gamma * A[MBq] / r[m]^2 * transmission(path)</pre>
 *
 * {@link #transmission} walks the block grid sampling a material
 * half-value layer at each block, so a lead wall is a real wall and a
 * hillside is a real shield.
 */
public final class RadiationPhysics {
    /** Gamma dose-rate constant K_gamma per MBq at 1 m. */
    public static final double GAMMA_CONSTANT = 5.5e-8;

    /** Nearest approach distance; inside this, geometry stops mattering. */
    public static final double MIN_DISTANCE = 0.3;

    private RadiationPhysics() {
    }

    /** Exponential decay: what is left of {@code activityBq} after {@code ageTicks}. */
    public static double decayedActivity(double activityBq, long ageTicks, long halfLifeTicks) {
        // A half-life of zero or less means no decay, matching presets with 0.
        if (halfLifeTicks <= 0)
            return activityBq;
        // After one half-life 1e8 Bq is 5e7, after two 2.5e7.
        return activityBq * Math.pow(0.5, (double)ageTicks / halfLifeTicks);
    }

    /** Free-space gamma dose rate. */
    public static double gammaDoseRate(double activityBq, double distanceMetres) {
        double r = Math.max(MIN_DISTANCE, distanceMetres);
        return GAMMA_CONSTANT * (activityBq / 1.0e6) / (r * r);
    }

    /**
     * Gamma half-value layer of a block in cm. Air and non-occluding
     * blocks don't attenuate; unlisted solids get a generic figure.
     */
    public static double halfValueLayerCm(BlockState state) {
        if (state.isAir())
            return Double.POSITIVE_INFINITY;

        if (state.is(ModBlocks.LEAD_BLOCK.get()))
            return 1.2;

        if (state.is(Blocks.IRON_BLOCK) || state.is(ModBlocks.REACTOR_CASING.get())
            || state.is(ModBlocks.REACTOR_CONTROLLER.get()) || state.is(BlockTags.ANVIL)
            || state.is(Blocks.NETHERITE_BLOCK))
            return 2.5;

        if (state.is(ModBlocks.GRAPHITE_MODERATOR.get()))
            return 8.0;

        // Concrete is matched by tag or by a name containing "concrete", so modded concrete
        // without the tag still counts.
        if (state.is(BlockTags.create(ResourceLocation.parse("c:concrete"))) || state.getBlock().getDescriptionId().contains("concrete"))
            return 6.0;

        if (state.is(Blocks.OBSIDIAN))
            return 6.0;

        // Checked by fluid state, so waterlogged blocks reaching this check shield like water.
        if (state.getFluidState().is(FluidTags.WATER))
            return 17.0;

        if (state.is(BlockTags.DIRT) || state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL) || state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES))
            return 12.0;

        if (state.getBlock().getDescriptionId().contains("glass"))
            return 14.0;

        if (state.is(BlockTags.LOGS) || state.is(BlockTags.PLANKS) || state.is(BlockTags.WOOL))
            return 25.0;

        // Non-occluding blocks not matched above, such as flowers or torches, do not attenuate.
        return state.canOcclude() ? 12.0 : Double.POSITIVE_INFINITY;
    }

    /** Kind of radiation; sets its absorbing-layer factor. */
    public enum RadiationType {
        /**
         * Factors scale the gamma layer down: beta through lead has a half-value layer of 1.2 *
         * 0.12 = 0.144 cm.
         */
        ALPHA(0.02),
        BETA(0.12),
        GAMMA(1.0);
        /** Multiplier on the gamma half-value layer. */
        public final double hvlFactor;
        RadiationType(double hvlFactor) { this.hvlFactor = hvlFactor; }
    }

    /**
     * Effective item count of a stack: the square root of its count, since
     * the inner items shield each other.
     */
    public static double stackSelfShield(int count) {
        // Counts 0 and 1 map to themselves, negatives to 0, and larger counts to sqrt: 64 gives 8,
        // 16 gives 4.
        return count <= 1 ? Math.max(0, count) : Math.sqrt(count);
    }

    /** Geiger clicks per second for a dose rate: silent below 0.05 µSv/s, capped at 400. */
    public static double geigerClicksPerSecond(double usvPerSecond) {
        if (usvPerSecond < 0.05)
            return 0;
        // 1 µSv/s gives 1.3 clicks; from 399.7 µSv/s on it holds at 400.
        return Math.min(400, 0.3 + usvPerSecond);
    }

    /**
     * Transmission factor in (0,1] along the straight line between two
     * points, stepping a quarter-block at a time (at most 80 steps) and
     * counting each block crossed once, endpoints excluded. Dose rate
     * through a barrier is then {@code free-space rate * transmission}.
     */
    public static double transmission(Level level, Vec3 from, Vec3 to, RadiationType type) {
        Vec3 delta = to.subtract(from);
        double len = delta.length();
        // Points under half a block apart skip the walk and always return full transmission.
        if (len < 0.5)
            return 1; // too close for anything in between

        // Steps are a quarter block up to 20 blocks; beyond that 80 steps are spread out and thin
        // blocks can be skipped.
        int steps = (int)Math.min(80, Math.ceil(len / 0.25));
        double stepLen = len / steps;
        double blockCm = Config.BLOCK_THICKNESS_CM.get();

        double exponent = 0;
        // The walk starts as if already in the source's block and stops on reaching the eye's
        // block, so neither endpoint block is counted.
        BlockPos last = BlockPos.containing(from), end = BlockPos.containing(to);
        for(int i = 1; i < steps; i++) {
            Vec3 point = from.add(delta.scale((double)i / steps));
            BlockPos blockPos = BlockPos.containing(point);
            if (blockPos.equals(end))
                break;
            // Only consecutive repeats are skipped; a block met again later on a bent path would
            // count twice, though a straight line cannot do that.
            if (blockPos.equals(last))
                continue;

            last = blockPos;
            double hvl = halfValueLayerCm(level.getBlockState(blockPos)) * type.hvlFactor;
            if (!Double.isInfinite(hvl))
                exponent += blockCm / hvl;
        }

        // An empty path gives exponent 0 and transmission 1.
        return Math.pow(0.5, exponent);
    }
}
