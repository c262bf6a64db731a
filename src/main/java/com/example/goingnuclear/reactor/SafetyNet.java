/*
 * Evaluates a fixed, pre-trained two-layer feed-forward network on one feature vector. The class
 * holds nothing but constant arrays: `predict` feeds the input through a tanh hidden layer built
 * from `W1` and `B1`, then through three sigmoid outputs built from `W2` and `B2`. There is no
 * mutable state, and each call allocates its own working arrays, so calls do not affect one
 * another.
 */
package com.example.goingnuclear.reactor;

/**
 * Trained weights of the safety network used by {@link SafetyAgent}: a small
 * tanh hidden layer and three sigmoid outputs (short-term risk, long-term
 * risk, dry-out).
 */
public final class SafetyNet {
    /**
     * The private constructor blocks instantiation because every member is static.
     */
    private SafetyNet() { }

    public static final int IN = 11;
    public static final int HID = 20;
    public static final int OUT = 3;
    /**
     * These are positions in the array `predict` returns, so `o[DRY]` is the dry-out output.
     */
    public static final int SHORT = 0, LONG = 1, DRY = 2;

    /**
     * Input-to-hidden weights, read at `i * HID + j`. Each input owns a run of `HID` consecutive
     * entries.
     */
    static final float[] W1 = new float[] {0.61743f, 0.00594f, 0.09801f, -0.62723f, 2.24836f, 1.41338f, -0.28610f, -0.91878f, -0.09990f, 0.47461f, -0.03992f, 0.51350f, 0.51918f, 9.62139f, 0.14742f, -0.02165f, -0.56318f, -0.24882f, -1.16246f, 0.35976f, -1.15077f, 0.00335f, 0.41589f, -0.86973f, -1.81466f, 2.23197f, 2.51418f, -0.60068f, -0.56071f, -8.58699f, -0.59819f, -0.12193f, 0.42389f, -0.46220f, 0.29654f, -0.00553f, -0.42673f, -0.41050f, 1.43285f, -0.41639f, 0.44719f, 0.00305f, 0.20619f, -0.38384f, -0.40579f, 0.41643f, -0.01664f, 0.15956f, -0.02049f, 0.21410f, -0.03643f, 0.19764f, -0.21569f, -0.36906f, 0.05139f, -0.00824f, 0.27799f, -0.02542f, -0.57820f, -0.40538f, -0.56237f, 0.00068f, -1.88127f, 0.62458f, -0.00088f, -0.10729f, -0.20183f, 0.02015f, 0.90381f, 0.36583f, 0.34661f, -0.18548f, 0.44485f, -0.03060f, -0.75398f, 0.00803f, -0.44459f, 0.08853f, 0.39905f, 0.20922f, -0.07330f, 0.01049f, 0.29628f, -0.35698f, 0.06017f, 0.49681f, 0.19645f, 0.04821f, -0.22039f, 0.18953f, 0.52052f, 0.08631f, 0.39657f, 0.03597f, 0.15387f, -0.09954f, 0.17300f, -0.07631f, -0.22316f, -0.06055f, -0.38223f, 0.01099f, -0.20865f, 0.11866f, -0.17053f, 0.19967f, 0.03815f, 0.26428f, 0.18679f, -0.09672f, 0.33024f, -0.09013f, 0.41902f, -0.01681f, -0.16797f, -0.09081f, -0.05441f, -0.09412f, 0.24593f, -0.19842f, 1.92966f, 0.00694f, -0.45506f, 1.05678f, -0.33465f, 0.63710f, 0.46173f, 0.98557f, 0.22593f, -0.40528f, 1.74025f, 1.33382f, 0.40144f, 0.37899f, -0.15774f, -0.01932f, -0.84646f, -0.19173f, 1.21045f, 0.02741f, 0.62407f, 0.00621f, -0.73277f, -0.12918f, -0.60817f, -0.76458f, -1.24021f, -0.38586f, -3.35344f, -0.00300f, 0.83544f, -0.10780f, 0.56520f, -0.02623f, -3.12422f, -0.03311f, -0.50984f, 0.45754f, -0.36724f, -1.51908f, 0.43873f, 0.00332f, 0.54710f, -1.82047f, -0.47423f, -0.64930f, -0.53319f, -0.00401f, -0.25152f, -0.00316f, 0.67315f, 0.02503f, -0.22754f, -0.03432f, 0.27547f, 0.00544f, 0.07061f, -0.04696f, 0.23440f, -0.44891f, -0.65481f, 0.00410f, -0.62442f, 1.49818f, 0.37753f, 0.47277f, 0.58917f, 0.15897f, 0.26223f, -0.00940f, -1.34841f, -0.05146f, 0.25987f, 0.05013f, -0.25225f, -0.05280f, -0.46423f, -0.04649f, -0.15520f, 0.28980f, -0.10613f, 0.01391f, -1.24306f, 0.04363f, 1.07608f, 0.27234f, 0.41083f, 0.50879f, 0.22471f, -0.08890f, -0.28330f, 0.08733f, -1.60999f, 0.10039f, -0.28741f, -0.06898f, -2.61940f, 7.15669f, -0.67354f, 0.75929f };
    static final float[] B1 = new float[] {-0.05937f, 3.50091f, 0.03890f, 3.36872f, -0.15466f, -1.36786f, -0.76102f, -0.49202f, 0.39096f, -0.37309f, -1.24965f, -2.13635f, -2.83921f, 0.24134f, 1.15854f, -1.90780f, 0.42183f, 0.37259f, -0.48774f, 0.19600f };
    /**
     * Hidden-to-output weights, read at `j * OUT + k`. Each hidden unit owns a run of `OUT`
     * consecutive entries.
     */
    static final float[] W2 = new float[] {0.46563f, 1.79547f, -0.28963f, 0.75274f, 0.68332f, -0.44451f, -0.37869f, -0.08145f, 2.22428f, 1.09330f, 2.56307f, -0.37787f, 0.52308f, 2.03191f, -0.59737f, -1.26760f, -1.68357f, -0.21321f, 0.77497f, 1.85989f, 0.89208f, 2.06895f, -0.28091f, 0.08082f, -0.09545f, -0.09663f, 3.72176f, 7.14183f, 3.60269f, 0.25018f, -0.15232f, -1.39470f, 0.22355f, 1.91356f, 1.20615f, 0.09269f, 0.20291f, -1.93961f, 0.57756f, -7.07395f, -3.89797f, 0.10741f, 0.01418f, -0.09643f, 4.00309f, -0.73970f, -0.63551f, 0.44896f, 1.21508f, 1.41658f, -1.98992f, 1.59812f, 3.26758f, 5.26138f, 0.67695f, 2.01929f, -0.31021f, -0.51598f, -1.26495f, 1.18383f };
    static final float[] B2 = new float[] {8.27648f, 2.60689f, -3.99817f };

    public static float[] predict(float[] x) {
        float[] h = new float[HID];
        // Each hidden unit starts from its own bias and adds the weighted sum of every input.
        for (int j = 0; j < HID; j++) {
            float s = B1[j];
            // `x` needs at least `IN` entries, or an `ArrayIndexOutOfBoundsException` is thrown;
            // extra entries are ignored. For example, the weight from input 2 to hidden unit 5 is
            // `W1[2 * 20 + 5]`, which is `W1[45]`.
            for (int i = 0; i < IN; i++) s += x[i] * W1[i * HID + j];
            // `tanh` keeps every hidden value strictly between -1 and 1.
            h[j] = (float) Math.tanh(s);
        }
        float[] o = new float[OUT];
        for (int k = 0; k < OUT; k++) {
            float s = B2[k];
            // The weight from hidden unit 4 to output 1 is `W2[4 * 3 + 1]`, which is `W2[13]`.
            for (int j = 0; j < HID; j++) s += h[j] * W2[j * OUT + k];
            // This is the logistic sigmoid. For a very negative `s`, the float `exp` overflows to
            // infinity and the output becomes exactly 0 rather than NaN.
            o[k] = 1f / (1f + (float) Math.exp(-s));
        }
        // A fresh array is returned on every call, so the caller may keep or modify it.
        return o;
    }
}
