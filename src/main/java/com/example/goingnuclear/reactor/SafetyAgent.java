package com.example.goingnuclear.reactor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * Watches the reactor readings, asks the network for its risk outlook and
 * decides on a corrective action.
 */
public final class SafetyAgent {

    public enum Act { NONE, WATCH, PUMP_ON, OPEN_VALVE, INSERT, SCRAM }

    public record Readings(double temp, double tempLimit, double pressure,
                           double pressureLimit, double period, double power,
                           double coolant, boolean pump, boolean hasValve,
                           boolean steamBlocked, int rpsMask, boolean rbmk) {}

    public record Decision(Act act, String reason, int amount) {
        static final Decision IDLE = new Decision(Act.NONE, "", 0);
    }

    /** Number of past samples the rates are measured over. */
    private static final int SPAN = 8;
    private final double[] histT = new double[SPAN + 1];
    private final double[] histP = new double[SPAN + 1];
    private final double[] histN = new double[SPAN + 1];
    private int seen;
    private double worry;
    private float[] last = new float[SafetyNet.OUT];
    /** Rod insertions in a row that did not lower the risk. */
    private int fruitless;
    /** Consecutive steps with an alarm-level risk. */
    private int alarmSteps;
    private double cooldown;
    private double thinking;
    private Act pending = Act.NONE;
    private double lastRisk;
    private float[] lastX = new float[SafetyNet.IN];
    private double sensitivity = 1.0;

    private final ArgusBrain brain = new ArgusBrain();
    private double clock;

    public ArgusBrain brain() { return brain; }
    public double clock() { return clock; }

    static final String[] INPUTS = {
        "temp_margin", "pressure_margin", "temp_rise", "pressure_rise",
        "temp_eta", "pressure_eta", "power_rise", "coolant",
        "pump", "steam_blocked", "power"
    };

    /** Feature values of a calm, healthy reactor, used as the explanation baseline. */
    private static final float[] CALM =
        {0.68f, 0.16f, 0.0f, 0.0f, 2.0f, 2.0f, 0.0f, 0.9f, 1.0f, 0.0f, 1.0f};

    public void setSensitivity(double s) {
        // Sensitivity is held within 0.5 to 2.0.
        sensitivity = Math.max(0.5, Math.min(2.0, s));
    }

    public double sensitivity() { return sensitivity; }

    public record Reason(String input, float points) {}

    /** The three inputs that moved the judgement most, in percentage points. */
    public List<Reason> explain() {
        float[] out = brain.predict(lastX);
        // Short-term head wins above 0.5; otherwise dry-out is named when 0.9*dry exceeds
        // 0.8*long, matching the weights used in step.
        int h = out[0] > 0.5f ? 0
            : out[2] * 0.9f > out[1] * 0.8f ? 2 : 1;
        List<Reason> all = new ArrayList<>();
        for (int i = 0; i < SafetyNet.IN; i++) {
            float[] probe = lastX.clone();
            probe[i] = CALM[i];
            // Each input is swapped alone for its calm value; the drop in the chosen head's
            // output, times 100, is that input's contribution in percentage points.
            all.add(new Reason(INPUTS[i], (out[h] - brain.predict(probe)[h]) * 100f));
        }
        all.sort((a, b) -> Float.compare(Math.abs(b.points()), Math.abs(a.points())));
        // The returned list is a view backed by a fresh list, so callers cannot affect later
        // calls.
        return all.subList(0, 3);
    }

    /** The head an explanation should name. */
    public int explainedHead() {
        float[] out = brain.predict(lastX);
        return out[0] > 0.5f ? 0
            : out[2] * 0.9f > out[1] * 0.8f ? 2 : 1;
    }

    public double worry() { return worry; }
    /**
     * Returns a copy so callers cannot change the stored outlook.
     */
    public float[] outlook() { return last.clone(); }

    public void reset() {
        worry = 0;
        fruitless = 0;
        alarmSteps = 0;
        cooldown = 0;
        thinking = 0;
        seen = 0;
        pending = Act.NONE;
        last = new float[SafetyNet.OUT];
    }

    /** dT and dP are linear rates per second; dN is the log-power rate per second. */
    static float[] features(Readings r, double dT, double dP, double dN) {
        double mt = 1.0 - r.temp() / r.tempLimit();
        double mp = 1.0 - r.pressure() / r.pressureLimit();
        // Rates become fractions of the limit per minute, clamped to plus or minus 2.
        double tRise = dT / r.tempLimit() * 60.0;
        double pRise = dP / r.pressureLimit() * 60.0;
        // Time to limit in minutes, capped at 2; with margin 0.2 and a rise of 0.4 per minute this
        // gives 0.5; a flat or falling trend reads as 2.
        double tEta = tRise > 1e-3 ? Math.min(2.0, Math.max(0.0, mt) / tRise) : 2.0;
        double pEta = pRise > 1e-3 ? Math.min(2.0, Math.max(0.0, mp) / pRise) : 2.0;
        return new float[] {
            (float) mt, (float) mp,
            clamp(tRise, 2.0), clamp(pRise, 2.0),
            (float) tEta, (float) pEta,
            clamp(dN * 10.0, 2.0),
            (float) r.coolant(),
            r.pump() ? 1f : 0f,
            r.steamBlocked() ? 1f : 0f,
            (float) Math.min(r.power(), 3.0)
        };
    }

    public Decision step(Readings r, double dt, RandomSource rnd) {
        // Seed the history with the current reading so the first step shows no rate.
        if (seen == 0) {
            Arrays.fill(histT, r.temp());
            Arrays.fill(histP, r.pressure());
            Arrays.fill(histN, r.power());
        }
        System.arraycopy(histT, 1, histT, 0, SPAN);
        System.arraycopy(histP, 1, histP, 0, SPAN);
        System.arraycopy(histN, 1, histN, 0, SPAN);
        histT[SPAN] = r.temp();
        histP[SPAN] = r.pressure();
        histN[SPAN] = r.power();
        // Capped at SPAN so back never goes negative; reset sets it to 0, which reseeds the
        // history on the next step.
        seen = Math.min(SPAN, seen + 1);
        // After the shift, histT[back] holds the sample seen steps back; once seen reaches SPAN
        // this is index 0, the oldest kept value.
        int back = SPAN - seen;
        // Rates over the part of the history that actually exists.
        double ago = Math.max(dt, seen * dt);
        double dT = seen > 0 ? (r.temp() - histT[back]) / ago : 0.0;
        double dP = seen > 0 ? (r.pressure() - histP[back]) / ago : 0.0;
        // Log-power rate: a constant growth factor reads as a constant number.
        double dN = seen > 0
            ? Math.log(Math.max(r.power(), 1e-4) / Math.max(histN[back], 1e-4)) / ago
            : 0.0;
        cooldown = Math.max(0.0, cooldown - dt);
        clock += dt;

        lastX = features(r, dT, dP, dN);
        last = this.brain.predict(lastX);
        this.brain.observe(lastX, clock, r.temp() > r.tempLimit() || r.pressure() > r.pressureLimit(),
            r.coolant() < 0.15 && r.power() > 0.1);

        // Hard limits are checked before the network verdict, so a 3 percent overshoot or a short
        // positive period scrams even when the network is calm.
        if (r.temp() > r.tempLimit() * 1.03 || r.pressure() > r.pressureLimit() * 1.03)
            return new Decision(Act.SCRAM, "limit", 0);
        if (r.period() > 0 && r.period() < 4 && r.power() > 0.05)
            return new Decision(Act.SCRAM, "period", 0);

        float shortRisk = last[0];
        float longRisk = last[1];
        float dry = last[2];
        // Two or more protection trips in agreement count as at least a moderate short-term risk.
        if (Integer.bitCount(r.rpsMask()) >= 2)
            shortRisk = Math.max(shortRisk, 0.50f);
        // The long-term and dry risks are discounted to 0.8 and 0.9 before taking the maximum;
        // sensitivity then scales the result, which is capped at 1.
        double risk = Math.min(1.0, sensitivity * Math.max(shortRisk,
            Math.max(0.8 * longRisk, 0.9 * dry)));
        // Quick to worry, slow to calm down.
        worry += (risk - worry) * Math.min(1.0, dt * (risk > worry ? 2.0 : 0.5));

        // A dry-out alarm needs both a high scaled dry risk and power above 0.3, so an empty core
        // at low power does not trip it.
        boolean dryAlarm = dry * sensitivity > 0.85 && r.power() > 0.3;
        // Any step without an alarm-level risk clears the count, so a SCRAM needs two alarm steps
        // in a row.
        alarmSteps = !(shortRisk * sensitivity > 0.75) && !dryAlarm ? 0 : alarmSteps + 1;
        if (alarmSteps >= 2)
            return new Decision(Act.SCRAM, dryAlarm ? "dry" : dN > 0.15 ? "period" : "trend", 0);

        if (worry < 0.4) {
            // Below 0.4 the fruitless count only decays when worry is also under 0.15, so a mild
            // lingering risk keeps the escalation memory.
            fruitless = Math.max(0, fruitless - (worry < 0.15 ? 1 : 0));
            pending = Act.NONE;
            thinking = 0;
            return Decision.IDLE;
        }
        if (cooldown > 0) return new Decision(Act.WATCH, "", 0);

        Act choice;
        String why;
        if (!r.pump() && r.power() > 0.03) {
            choice = Act.PUMP_ON; why = "pump";
        } else if (r.hasValve() && r.pressure() > r.pressureLimit() * 0.92) {
            choice = Act.OPEN_VALVE; why = "pressure";
        } else if (fruitless >= 3 && worry > 0.6) {
            // Repeated insertions did not help: escalate.
            choice = Act.SCRAM; why = "escalate";
        } else {
            choice = Act.INSERT;
            why = dN > 0.05 ? "period"
                : r.steamBlocked() ? "steam"
                : r.temp() / r.tempLimit() > r.pressure() / r.pressureLimit() ? "temp" : "trend";
        }

        // A short, randomized deliberation before acting on a new choice.
        if (pending != choice) { pending = choice; thinking = 0.5 + rnd.nextDouble() * 1.5; }
        thinking -= dt;
        if (thinking > 0) return new Decision(Act.WATCH, "", 0);
        pending = Act.NONE;

        // Rod insertions wait 4 seconds before the next action, every other action 8.
        cooldown = choice == Act.INSERT ? 4.0 : 8.0;
        // Track whether rod insertions actually bring the risk down.
        if (choice == Act.INSERT) {
            // An insertion counts as fruitless unless the risk fell by more than 0.02 since the
            // previous insertion.
            if (risk >= lastRisk - 0.02) fruitless++; else fruitless = Math.max(0, fruitless - 1);
            lastRisk = risk;
        }
        int amount = choice == Act.INSERT
            ? (int) Math.round(5 + 15 * worry) : 0;
        return new Decision(choice, why, amount);
    }

    private static float clamp(double v, double lim) {
        return (float) Math.max(-lim, Math.min(lim, v));
    }
}
