package com.example.goingnuclear.compat;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

/**
 * Optional bridge to Create: New Age's heat storage, reached through reflection;
 * does nothing if New Age isn't installed.
 */
public final class NewAgeHeat {

    private static final Class<?> HEAT;
    private static final MethodHandle GET, ADD, MAX;

    static {
        Class<?> c = null;
        MethodHandle getHeat = null, addHeat = null, maxHeat = null;
        // ModList can be null very early in loading, so the check guards against it before
        // touching New Age classes.
        if (ModList.get() != null && ModList.get().isLoaded("create_new_age")) {
            try {
                c = Class.forName("org.antarcticgardens.cna.content.heat.HeatBlockEntity");
                MethodHandles.Lookup l = MethodHandles.publicLookup();
                getHeat = l.findVirtual(c, "getHeat", MethodType.methodType(float.class));
                addHeat = l.findVirtual(c, "addHeat", MethodType.methodType(void.class, float.class));
                maxHeat = l.findVirtual(c, "maxHeat", MethodType.methodType(float.class));
            } catch (ReflectiveOperationException ignored) {
                // Any missing method disables the whole bridge; the handles may still be non-null
                // but are unused since isHeat needs HEAT.
                c = null;
            }
        }
        HEAT = c;
        GET = getHeat;
        ADD = addHeat;
        MAX = maxHeat;
    }

    private NewAgeHeat() {}

    /** Whether New Age's heat storage is present. */
    public static boolean available() { return HEAT != null; }

    /** Whether {@code be} is a New Age heat block entity. */
    public static boolean isHeat(BlockEntity be) {
        return HEAT != null && be != null && HEAT.isInstance(be);
    }

    /**
     * Adds up to {@code amount} heat to {@code be}, capped at {@code fill} of its
     * max heat. Returns the heat actually added (0 if not a heat BE / full).
     */
    public static float give(BlockEntity be, float amount, float fill) {
        // Non-positive amounts are refused so heat is never removed.
        if (!isHeat(be) || amount <= 0) return 0f;
        try {
            float now = (float) GET.invoke(be);
            // Room is max times fill minus current, e.g. max 1000, fill 0.8, heat 700 gives 100;
            // negative room gives 0.
            float room = (float) MAX.invoke(be) * fill - now;
            float given = Math.max(0f, Math.min(amount, room));
            if (given > 0) ADD.invoke(be, given);
            return given;
        } catch (Throwable t) {
            return 0f;
        }
    }
}
