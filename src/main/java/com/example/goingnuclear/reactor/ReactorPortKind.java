package com.example.goingnuclear.reactor;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** Role of a reactor nozzle, kept in its MODE block state; right-click steps through them in this order. */
public enum ReactorPortKind implements StringRepresentable {
    /**
     * The constant order is the right-click cycle, and the lowercase names are the saved state
     * values and language keys.
     */
    HOT_LEG,
    COLD_LEG,
    FUEL,
    WASTE,
    RELIEF;

    private static final ReactorPortKind[] VALUES = values();

    /** The following mode, RELIEF wrapping back to HOT_LEG. */
    public ReactorPortKind next() {
        // RELIEF has ordinal 4, and (4 + 1) % 5 gives 0, which is HOT_LEG.
        return VALUES[(ordinal() + 1) % VALUES.length];
    }

    public String langKey() {
        return "reactor.goingnuclear.mode." + getSerializedName();
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
