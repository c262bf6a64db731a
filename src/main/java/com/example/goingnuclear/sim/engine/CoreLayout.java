package com.example.goingnuclear.sim.engine;

/**
 * The core layout the reactor runs, distilled from a scanned cell map: how reactive the core is
 * relative to a reference core of the same family, how evenly its power is spread across columns,
 * and how much of it the rods can reach.
 *
 * <p>Free of game/registry types (short ids only), so it can be checked on its own.
 */
public final class CoreLayout {

    /** Short ids of the scanned block types. */
    public static final byte COOLANT = 0;
    public static final byte GRAPHITE = 1;
    public static final byte FUEL = 2;
    public static final byte ROD = 3;
    /**
     * Used for the scanned cell ids; the four named ids above are the only ones this class ranks
     * or treats as moderating.
     */
    public static final int MAX = 13;
    /** Radial peaking of the reference core. */
    public static final double REF_PEAKING = 1.40d;

    /** Weight of the lattice (moderation) term in the layout reactivity, in dollars. */
    static final double K_MOD = 2.5d;
    /** Weight of the leakage difference against the reference core, in dollars. */
    static final double K_LEAK = 2.0d;
    /** Moderation ratio at which the lattice term peaks. */
    static final double OPT_MOD = 0.75d;

    public final int width, depth;
    /** Mean moderation of the fuel cells' in-core face neighbours. */
    public final double moderation;
    /** Mean fraction of a fuel cell's faces that lie on the core boundary. */
    public final double leakage;
    /** Peak / mean of the fuel-column power distribution, between 1.05 and 2.4. */
    public final double radialPeaking;
    /** Fraction of fuel columns within one column (diagonals included) of a rod column. */
    public final double rodCoverage;
    /** Layout reactivity relative to the reference core, in dollars, clamped to -3..1. */
    public final double reactivityDollars;

    /**
     * Per-(x,z) column cell class: the highest-ranked material in the column, fuel first, then
     * rod, then graphite, else coolant.
     */
    public final byte[] columnKind;
    /** Relative fuel-column power, indexed z*width+x (0 = no fuel). */
    public final float[] columnPower;
    /** Fuel columns that no rod column reaches. */
    public final boolean[] uncovered;

    /** The reference layout: reference moderation and leakage, reference peaking, full coverage, zero reactivity. */
    public static CoreLayout reference() {
        // Uses the water reference's moderation and leakage; arrays are empty because width and
        // depth are zero.
        return new CoreLayout(0, 0, Ref.OF[0].moderation, Ref.OF[0].leakage, REF_PEAKING, 1.0d, 0d,
                new byte[0], new float[0], new boolean[0]);
    }

    /**
     * Distils a core-local cell matrix (index x + z*w + y*w*d) and the rod columns (index x + z*w)
     * into a layout. A map without fuel gives a zero layout.
     */
    public static CoreLayout of(int w, int h, int d, byte[] cells, boolean[] rodColumn, boolean graphite) {
        Raw r = raw(w, h, d, cells, graphite);
        if (r.fuelCells == 0) {
            // Coverage and reactivity are zero and peaking is the reference value so callers need
            // no special case for an empty core.
            return new CoreLayout(w, d, 0d, 0d, REF_PEAKING, 0d, 0d, r.kind,
                    new float[w * d], new boolean[w * d]);
        }
        // Normalise against the reference core of the same family (graphite or water web).
        Raw ref = Ref.OF[graphite ? 1 : 0];
        // Only differences against the family reference enter, so the reference core itself scores
        // exactly zero dollars before clamping.
        double rho = K_MOD * (lattice(r.moderation) - lattice(ref.moderation))
                - K_LEAK * (r.leakage - ref.leakage);
        rho = Math.max(-3.0d, Math.min(1.0d, rho));

        int fuelCols = 0, covered = 0;
        boolean[] uncovered = new boolean[w * d];
        float[] rel = new float[w * d];
        for (int z = 0; z < d; z++)
            for (int x = 0; x < w; x++) {
                int i = x + z * w;
                if (r.colPower[i] <= 0) continue;
                fuelCols++;
                // Relative power is against the mean over fuel columns only, so the average fuel
                // column reads 1.0.
                rel[i] = (float) (r.colPower[i] / r.mean);
                if (reached(x, z, w, d, rodColumn)) covered++;
                else uncovered[i] = true;
            }
        // A single fuel column has ratio 1, so it is forced to the floor; the reference peaking is
        // rescaled by how far this core's max/mean ratio exceeds the reference's, clamped to
        // 1.05..2.4.
        double peaking = fuelCols == 1 ? 1.05d
                : Math.max(1.05d, Math.min(2.40d, 1.0d + (REF_PEAKING - 1.0d) * (r.ratio - 1d) / (ref.ratio - 1d)));
        return new CoreLayout(w, d, r.moderation, r.leakage, peaking,
                (double) covered / fuelCols, rho, r.kind, rel, uncovered);
    }

    private record Raw(int fuelCells, double moderation, double leakage, double[] colPower,
                       double mean, double ratio, byte[] kind) {}

    private static Raw raw(int w, int h, int d, byte[] cells, boolean graphite) {
        double modSum = 0, leakSum = 0;
        int fuelCells = 0;
        double[] colPower = new double[w * d];
        byte[] kind = new byte[w * d];
        for (int y = 0; y < h; y++)
            for (int z = 0; z < d; z++)
                for (int x = 0; x < w; x++) {
                    byte c = cells[x + z * w + y * w * d];
                    int col = x + z * w;
                    // Kind array starts at 0 (coolant), so a column with only coolant stays
                    // coolant.
                    if (rank(c) > rank(kind[col])) kind[col] = c;
                    if (c != FUEL) continue;
                    double mod = 0, leak = 0;
                    int adjFuel = 0, diagFuel = 0;
                    for (int[] o : ADJ) {
                        int nx = x + o[0], nz = z + o[1];
                        // Each out-of-core face adds a quarter of leakage and no moderation; a
                        // lone fuel cell in a 1x1 map has leakage 1.0.
                        if (nx < 0 || nz < 0 || nx >= w || nz >= d) {
                            leak += 0.25d;
                            continue;
                        }
                        byte n = cells[nx + nz * w + y * w * d];
                        mod += 0.25d * moderating(n, graphite);
                        if (n == FUEL) adjFuel++;
                    }
                    for (int[] o : DIAG) {
                        int nx = x + o[0], nz = z + o[1];
                        if (nx >= 0 && nz >= 0 && nx < w && nz < d
                                && cells[nx + nz * w + y * w * d] == FUEL) diagFuel++;
                    }
                    modSum += mod;
                    leakSum += leak;
                    fuelCells++;
                    // More fuel neighbours and better moderation raise a cell's power; boundary
                    // faces lower it.
                    colPower[col] += (1.0d + 0.25d * adjFuel + 0.10d * diagFuel)
                            * (1.0d - 0.50d * leak) * (0.80d + 0.40d * mod);
                }
        double mean = 0, max = 0;
        int cols = 0;
        for (double p : colPower) {
            if (p <= 0) continue;
            cols++;
            mean += p;
            max = Math.max(max, p);
        }
        // Mean falls back to 1 when there is no fuel, so max/mean is 0 rather than NaN.
        mean = cols == 0 ? 1d : mean / cols;
        return new Raw(fuelCells, fuelCells == 0 ? 0d : modSum / fuelCells,
                fuelCells == 0 ? 0d : leakSum / fuelCells,
                colPower, mean, max / mean, kind);
    }

    /**
     * Lattice term as a function of moderation: rises to 1.0 at {@link #OPT_MOD}, falling off
     * quadratically on either side (gently above the optimum, steeply below it).
     */
    static double lattice(double moderation) {
        // Above the optimum the loss reaches only 0.15 at full moderation; below, zero moderation
        // gives 0.
        if (moderation > OPT_MOD) { double t = (moderation - OPT_MOD) / (1.0d - OPT_MOD); return 1.0d - 0.15d * t * t; }
        double t = 1.0d - moderation / OPT_MOD; return 1.0d - t * t;
    }

    /**
     * Moderating value of a neighbour cell. Graphite web: graphite or rod 1.0, fuel 0.5, else 0.
     * Water web: coolant or graphite 1.0, rod 0.5, else 0.
     */
    private static double moderating(byte c, boolean graphite) {
        if (graphite) return c == GRAPHITE || c == ROD ? 1d : c == FUEL ? 0.5d : 0d;
        return c == COOLANT || c == GRAPHITE ? 1d : c == ROD ? 0.5d : 0d;
    }

    /** True if a rod column lies in this column or one of its eight neighbours. */
    private static boolean reached(int x, int z, int w, int d, boolean[] rodColumn) {
        for (int dz = -1; dz <= 1; dz++)
            for (int dx = -1; dx <= 1; dx++) {
                int nx = x + dx, nz = z + dz;
                if (nx >= 0 && nz >= 0 && nx < w && nz < d && rodColumn[nx + nz * w]) return true;
            }
        return false;
    }

    private static int rank(byte c) {
        return switch (c) {
            case FUEL -> 3;
            case ROD -> 2;
            case GRAPHITE -> 1;
            default -> 0;
        };
    }

    private static final int[][] ADJ = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    private static final int[][] DIAG = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    /** Rod worth scale: full worth at full coverage, 30 % with no fuel column covered. */
    public double rodWorthFactor() { return 0.3d + 0.7d * rodCoverage; }

    /** CHF headroom relative to the reference core: lower for a more peaked layout. */
    public double chfFactor() { return REF_PEAKING / radialPeaking; }

    private CoreLayout(int w, int depth, double moderation, double leakage, double radialPeaking,
                       double rodCoverage, double reactivityDollars, byte[] columnKind, float[] columnPower,
                       boolean[] uncovered) {
        this.width = w;
        this.depth = depth;
        this.moderation = moderation;
        this.leakage = leakage;
        this.radialPeaking = radialPeaking;
        this.rodCoverage = rodCoverage;
        this.reactivityDollars = reactivityDollars;
        this.columnKind = columnKind;
        this.columnPower = columnPower;
        this.uncovered = uncovered;
    }

    // One 3x4x3 reference core per web family (water, graphite), built lazily.
    private static final class Ref {
        /**
         * Held in a nested holder class so the reference cores are built on first use of Ref
         * rather than when CoreLayout loads.
         */
        static final Raw[] OF = { raw(3, 4, 3, referenceCells(false), false),
                raw(3, 4, 3, referenceCells(true), true) };
    }

    /** The reference core's cell matrix: a fuel cross with graphite or coolant in the corners. */
    public static byte[] referenceCells(boolean graphite) {
        int w = 3, h = 4, d = 3;
        byte[] c = new byte[w * h * d];
        for (int y = 0; y < h; y++)
            for (int z = 0; z < d; z++)
                for (int x = 0; x < w; x++) {
                    boolean cross = x == 1 || z == 1;
                    byte v;
                    // In the graphite family the corners are rod cells, which count as fully
                    // moderating there.
                    if (graphite) v = cross ? FUEL : ROD;
                    else if (cross) v = y <= 2 ? FUEL : COOLANT;
                    else v = y <= 1 ? GRAPHITE : COOLANT;
                    c[x + z * w + y * w * d] = v;
                }
        return c;
    }
}
