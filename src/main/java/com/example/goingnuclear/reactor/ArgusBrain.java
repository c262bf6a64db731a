package com.example.goingnuclear.reactor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Per-reactor trainable copy of {@link SafetyNet}. It starts from the factory
 * weights and, while learning is on, trains on what actually happened after
 * each sample:
 * <ul>
 *   <li>over-temperature events,</li>
 *   <li>boiling dry,</li>
 *   <li>a {@code /scram} the player triggered by hand,</li>
 *   <li>player interventions, which drop samples that would otherwise be
 *       labelled all-clear.</li>
 * </ul>
 *
 * <h2>Safety</h2>
 * <ul>
 *   <li><b>Dormant by default.</b> Nothing is trained until {@link #learning}
 *       is on.</li>
 *   <li><b>L2 anchor.</b> Every update gets pulled toward
 *       {@link SafetyNet}'s own weights, so the brain can lean toward your
 *       plant but never drifts freely away from the factory mind.</li>
 *   <li><b>Replay.</b> A small reservoir of past samples is re-trained alongside
 *       new ones so it never learns only the last scare.</li>
 * </ul>
 *
 * Persisted per reactor through the controller's save tag. Not thread-safe.
 */
public final class ArgusBrain {
    /**
     * Flat layout: input i to hidden j sits at w1[i * HID + j], hidden j to output k at w2[j * OUT
     * + k]; 11*20 = 220 and 20*3 = 60 floats, which must match SafetyNet's arrays and the saved
     * list lengths.
     */
    private static final int IN = 11, HID = 20, OUT = 3;

    /** Horizons the labels look ahead (seconds). */
    private static final double
            SHORT_S = 10, LONG_S = 60, DRY_S = 30;

    /**
     * Each step subtracts LR * PULL * (w - factory), so the gap to the factory weight shrinks by
     * 0.00004 of itself per step, on top of the gradient.
     */
    private static final float
            LR = 0.02f,
            /** L2 pull back toward SafetyNet's weights, per update step. */
            PULL = 0.002f;

    /** Current weights — either a copy of SafetyNet's, or an evolved set. */
    final float[] w1 = SafetyNet.W1.clone(), b1 = SafetyNet.B1.clone();
    final float[] w2 = SafetyNet.W2.clone(), b2 = SafetyNet.B2.clone();

    /** Whether anyone ever actually taught this reactor anything. */
    private boolean custom;
    private boolean learning;

    /** Samples waiting for their label horizon to elapse. */
    private final ArrayDeque<Sample> pending = new ArrayDeque<>();
    /** Recent teaching events: {time, kind}, kind 0=over 1=dry 2=scram 3=let. */
    private final ArrayDeque<double[]> events = new ArrayDeque<>();
    /** Reservoir of old samples, re-trained alongside new ones. */
    private final ArrayList<float[][]> replay = new ArrayList<>();

    /** Running stats — shown by /argus learn status. */
    private int seen, learned, overs, drys, scrams, skipped;
    /** EMA of |prediction − label| per head, for the error readout. */
    private final float[] err = new float[OUT];

    /**
     * x is a private clone, so later edits to the caller's array cannot change a buffered sample.
     */
    private record Sample(float[] x, double t) {}

    /** Forward pass with whatever weights this brain currently holds. */
    public float[] predict(float[] x) {
        // The three heads are independent sigmoids in 0..1, ordered short, long, dry, not a
        // softmax.
        float[] h = hidden(x), o = new float[OUT];
        for (int k = 0; k < OUT; k++) {
            float s = b2[k];
            for (int j = 0; j < HID; j++) s += h[j] * w2[j * OUT + k];
            o[k] = 1f / (1f + (float) Math.exp(-s));
        }
        return o;
    }

    private float[] hidden(float[] x) {
        float[] h = new float[HID];
        for (int j = 0; j < HID; j++) {
            float s = b1[j];
            for (int i = 0; i < IN; i++) s += x[i] * w1[i * HID + j];
            h[j] = (float) Math.tanh(s);
        }
        return h;
    }

    public boolean learning() { return learning; }
    public void setLearning(boolean on) {
        learning = on;
        // Re-enabling starts from fresh samples only; events and replay are kept.
        if (!on) pending.clear();   // no half-labeled backlog when it comes back
    }
    public boolean custom() { return custom; }

    /** Back to the factory mind, clearing all history and running stats. */
    public void reset() {
        System.arraycopy(SafetyNet.W1, 0, w1, 0, w1.length);
        System.arraycopy(SafetyNet.B1, 0, b1, 0, b1.length);
        System.arraycopy(SafetyNet.W2, 0, w2, 0, w2.length);
        System.arraycopy(SafetyNet.B2, 0, b2, 0, b2.length);
        custom = false;
        pending.clear();
        events.clear();
        replay.clear();
        Arrays.fill(err, 0f);
        seen = learned = overs = drys = scrams = skipped = 0;
    }

    /**
     * Buffers the sample, records over-temperature and dry events, trims
     * events too old to matter, and trains on anything whose horizon has
     * elapsed.
     */
    public void observe(float[] x, double t, boolean sawOver, boolean sawDry) {
        // Dormant: samples, events and counters are all untouched while learning is off.
        if (!learning) return;
        pending.add(new Sample(x.clone(), t));
        seen++;
        // A repeat of the same kind within one second of the last event is not logged again, so a
        // sustained over-temperature counts once instead of every tick. The check looks only at
        // the newest event, so an interleaved dry event starts a new over entry.
        if (sawOver && (events.isEmpty() || events.peekLast()[1] != 0
                || t - events.peekLast()[0] > 1)) { events.add(new double[]{t, 0}); overs++; }
        if (sawDry && (events.isEmpty() || events.peekLast()[1] != 1
                || t - events.peekLast()[0] > 1)) { events.add(new double[]{t, 1}); drys++; }
        // Events are kept 180 s back (LONG_S + 120), which covers every pending sample's 60 s
        // look-ahead with margin.
        while (!events.isEmpty() && events.peekFirst()[0] < t - LONG_S - 120)
            events.pollFirst();

        // A sample is labelled only once a full LONG_S has passed, so every head's horizon (10, 30
        // and 60 s) has fully elapsed.
        while (!pending.isEmpty() && pending.peekFirst().t <= t - LONG_S) {
            Sample s = pending.pollFirst();
            float[] y = label(s.t);
            if (y == null) { skipped++; continue; }   // "let it be" and nothing went wrong: no label
            remember(s.x, y);
            sgd(s.x, y);
            // replay: two old memories ride along
            for (int r = 0; r < 2 && !replay.isEmpty(); r++) {
                // Replay picks uniformly with repetition and may draw the sample that remember()
                // has just stored.
                float[][] old = replay.get((int) (Math.random() * replay.size()));
                sgd(old[0], old[1]);
            }
            learned++;
        }
    }

    /** Records a player intervention; all-clear samples shortly before it get dropped. */
    public void intervened(double t) { if (learning) events.add(new double[]{t, 3}); }

    /** The player scrammed by hand — the clearest "bad" there is. */
    public void playerScram(double t) { if (!learning) return; events.add(new double[]{t, 2}); scrams++; }

    /**
     * Label from what HAPPENED after the sample, or null to drop it:
     * <ul>
     *   <li>short/long: an over-temperature or player scram followed within
     *       the short/long horizon,</li>
     *   <li>dry: boiling dry followed within the dry horizon,</li>
     *   <li>a sample followed by a player intervention within the long horizon
     *       is dropped if none of the heads would be positive.</li>
     * </ul>
     */
    private float[] label(double ts) {
        float short_ = 0, long_ = 0, danger = 0;
        boolean let = false;
        for (double[] e : events) {
            double dt = e[0] - ts;
            if (dt < 0) continue;
            // Event times at or after the sample count; events earlier than the sample are
            // ignored.
            if (e[1] == 3 && dt <= LONG_S) let = true;
            if (e[1] == 1 && dt <= DRY_S) danger = 1;
            boolean bad = e[1] == 0 || e[1] == 2;   // over-temp or player scram
            if (bad && dt <= SHORT_S) short_ = 1;
            if (bad && dt <= LONG_S) long_ = 1;
        }
        // Any positive head overrides an intervention; only all-clear samples near a player action
        // are dropped, since that action may be what kept things safe.
        if (let && short_ + long_ + danger == 0) return null;
        return new float[]{short_, long_, danger};
    }

    /** Reservoir sampling with a bias to keep rare (positive) samples alive. */
    private void remember(float[] x, float[] y) {
        // Rare means at least one positive head.
        boolean rare = y[0] + y[1] + y[2] > 0;
        // Up to 400 samples fill freely. After that, a positive always replaces a random slot,
        // while an all-clear replaces one only 10% of the time.
        if (replay.size() < 400) replay.add(new float[][]{x, y});
        else if (rare || Math.random() < 0.1)
            replay.set((int) (Math.random() * replay.size()), new float[][]{x, y});
    }

    /** One SGD step on a single sample, with positive labels on every head
     *  weighted ×4. */
    private void sgd(float[] x, float[] y) {
        // The forward pass runs twice, once inside predict; h is needed separately for the
        // gradients.
        float[] h = hidden(x), o = predict(x);   // o is post-sigmoid
        float[] g2 = new float[OUT];
        for (int k = 0; k < OUT; k++) {
            // With wt = 4 a positive target and o = 0.2 give g2 = (0.2 - 1) * 4 = -3.2.
            float wt = y[k] > 0.5f ? 4f : 1f;
            // For sigmoid output with binary cross-entropy the gradient at the pre-activation is
            // simply o - y.
            g2[k] = (o[k] - y[k]) * wt;   // BCE + sigmoid gradient
            // EMA with rate LR: each sample moves err 2% of the way toward its absolute error,
            // which is then unweighted.
            err[k] += LR * (Math.abs(o[k] - y[k]) - err[k]);
        }
        float[] gh = new float[HID];
        for (int j = 0; j < HID; j++) {
            float s = 0;
            for (int k = 0; k < OUT; k++) s += g2[k] * w2[j * OUT + k];
            // 1 - h^2 is the tanh derivative. gh uses w2 before its update below, so w2 must not
            // be updated first.
            gh[j] = s * (1 - h[j] * h[j]);
        }
        for (int j = 0; j < HID; j++)
            for (int k = 0; k < OUT; k++) {
                int i = j * OUT + k;
                w2[i] -= LR * (h[j] * g2[k] + PULL * (w2[i] - SafetyNet.W2[i]));
            }
        for (int k = 0; k < OUT; k++) b2[k] -= LR * (g2[k] + PULL * (b2[k] - SafetyNet.B2[k]));
        for (int i = 0; i < IN; i++)
            for (int j = 0; j < HID; j++) {
                int n = i * HID + j;
                w1[n] -= LR * (x[i] * gh[j] + PULL * (w1[n] - SafetyNet.W1[n]));
            }
        for (int j = 0; j < HID; j++) b1[j] -= LR * (gh[j] + PULL * (b1[j] - SafetyNet.B1[j]));
        // Any single step marks the brain as evolved, even if it barely moved.
        custom = true;
    }

    /** {seen, learned, overs, drys, scrams, skipped, errShort/long/dry %, driftPct}
     *  — /argus learn status prints these. */
    public List<String> stats() {
        List<String> out = new ArrayList<>();
        out.add(String.valueOf(seen));
        out.add(String.valueOf(learned));
        out.add(String.valueOf(overs));
        out.add(String.valueOf(drys));
        out.add(String.valueOf(scrams));
        out.add(String.valueOf(skipped));
        out.add(String.format(Locale.ROOT, "%.0f / %.0f / %.0f", err[0] * 100, err[1] * 100, err[2] * 100));
        float drift = 0;
        for (int i = 0; i < w1.length; i++) drift += Math.abs(w1[i] - SafetyNet.W1[i]);
        for (int i = 0; i < w2.length; i++) drift += Math.abs(w2[i] - SafetyNet.W2[i]);
        // Mean absolute weight change times 100; biases are not counted. An average shift of 0.005
        // prints "0.50".
        out.add(String.format(Locale.ROOT, "%.2f", drift / (w1.length + w2.length) * 100));
        return out;
    }

    /** Saved only when the brain is actually doing something: mid-teaching or
     *  holding an evolved mind. A dormant factory mind costs nothing. */
    public void save(CompoundTag tag) {
        // Nothing is written for an untouched dormant brain, and load() then falls back to factory
        // weights.
        if (!custom && !learning) return;
        CompoundTag b = new CompoundTag();
        b.put("W1", floats(w1));
        b.put("B1", floats(b1));
        b.put("W2", floats(w2));
        b.put("B2", floats(b2));
        b.putBoolean("Learning", learning);
        b.putBoolean("Custom", custom);
        // skipped and err are not saved, so they restart at zero after a load.
        b.putIntArray("Stats", new int[]{seen, learned, overs, drys, scrams});
        tag.put("ArgusBrain", b);
    }

    public void load(CompoundTag tag) {
        // Starts from factory state so no values from a previous reactor survive a missing or
        // partial tag.
        reset();
        if (!tag.contains("ArgusBrain")) return;
        CompoundTag b = tag.getCompound("ArgusBrain");
        // Reads run in order and stop at the first size mismatch, so earlier arrays may already be
        // overwritten; the else branch resets them.
        if (read(b, "W1", w1) && read(b, "B1", b1) && read(b, "W2", w2) && read(b, "B2", b2)) {
            learning = b.getBoolean("Learning");
            custom = b.getBoolean("Custom");
            int[] st = b.getIntArray("Stats");
            // Only a five-entry array is accepted; otherwise the counters stay zero.
            if (st.length == 5) {
                seen = st[0]; learned = st[1]; overs = st[2]; drys = st[3]; scrams = st[4];
            }
        } else reset();   // topology changed — fail quiet, not corrupt
    }

    private static ListTag floats(float[] a) {
        ListTag l = new ListTag();
        for (float v : a) l.add(FloatTag.valueOf(v));
        return l;
    }

    private static boolean read(CompoundTag b, String key, float[] into) {
        // getList returns an empty list when the key is missing or holds another element type, so
        // the size check rejects it.
        ListTag l = b.getList(key, Tag.TAG_FLOAT);
        if (l.size() != into.length) return false;
        for (int i = 0; i < into.length; i++) into[i] = l.getFloat(i);
        return true;
    }
}
