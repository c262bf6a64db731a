package com.example.goingnuclear.reactor;

import java.util.Locale;

/**
 * What the controller reports, from quiet to worst. The snapshot sends the ordinal, so the order
 * of the constants is part of the wire format.
 */
public enum ReactorState {
    /**
     * New states go only at the end; inserting one would shift the ordinals, and snapshots would
     * be read as the wrong state.
     */
    COLD(0),
    HEATING(0),
    CRITICAL(0),
    POWER(0),
    OVERHEATED(1),
    FUEL_DAMAGE(2),
    MELTDOWN(2);

    private static final ReactorState[] VALUES = values();

    /** 0 normal, 1 warning, 2 alarm. */
    private final int severity;

    ReactorState(int severity) {
        this.severity = severity;
    }

    /** Out-of-range ordinals from the network read as COLD. */
    public static ReactorState byOrdinal(int ordinal) {
        // A negative ordinal, or 7 and above, reads as COLD.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : COLD;
    }

    public String langKey() {
        return "reactor.goingnuclear.state." + name().toLowerCase(Locale.ROOT);
    }

    public int severity() {
        return severity;
    }
}
