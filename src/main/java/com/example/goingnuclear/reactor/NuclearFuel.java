package com.example.goingnuclear.reactor;

/** Enrichment arithmetic of the fuel cycle; all assays are percent U-235. */
public final class NuclearFuel {
    /** Natural uranium. */
    private static final float NATURAL = 0.711f;
    /** A cascade never delivers more than reactor grade. */
    private static final float MAX_ENRICHMENT = 5f;

    private NuclearFuel() {}

    /**
     * Product assay after a cascade of natural feed: every stage multiplies the abundance ratio
     * U-235/U-238 by alpha. Six stages at 1.3 give about 3.3 %, and the result is capped at 5 %.
     */
    public static float enrichmentAfter(int stages, float alpha) {
        // The assay becomes a fraction first: 0.711 % gives x = 0.00711, an abundance ratio of
        // about 0.00716.
        double x = NATURAL / 100.0;
        // A negative stage count acts as zero stages, so the feed comes back at natural assay.
        double ratio = x / (1 - x) * Math.pow(alpha, Math.max(0, stages));
        return (float) Math.min(MAX_ENRICHMENT, 100.0 * ratio / (1 + ratio));
    }

    /**
     * Share of the feed that leaves as product, from the U-235 mass balance (xf - xt) / (xp - xt);
     * 0.711 % feed to 5 % product with 0.25 % tails gives about 0.1.
     */
    public static float productFraction(float feedPct, float productPct, float tailsPct) {
        // A product no richer than the tails has no split, and this also keeps the division below
        // from a zero or negative divisor.
        if (productPct <= tailsPct) return 0f;
        return Math.max(0f, Math.min(1f, (feedPct - tailsPct) / (productPct - tailsPct)));
    }
}
