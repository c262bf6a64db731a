/*
 * Declares Flywheel partial models for animated parts: the turbine fans and shroud, control rod
 * pieces and the alarm beacon, each at goingnuclear:block/<name>. Every model is created in the
 * class's static initialisation. init has an empty body, so calling it only forces that
 * initialisation to happen at the caller's chosen point.
 */
package com.example.goingnuclear.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

/** Flywheel partial models for animated parts. */
public final class ModPartials {

    private ModPartials() {
    }

    /**
     * Spelled out in full, these three give the same kind of location that the helper of builds.
     */
    public static final PartialModel TURBINE_FAN = PartialModel.of(ResourceLocation.fromNamespaceAndPath("goingnuclear",
            "block/steam_turbine_fan"));
    public static final PartialModel LP_TURBINE_FAN = PartialModel.of(ResourceLocation.fromNamespaceAndPath("goingnuclear",
            "block/low_pressure_turbine_fan"));
    public static final PartialModel TURBINE_SHROUD = PartialModel.of(ResourceLocation.fromNamespaceAndPath("goingnuclear",
            "block/steam_turbine_shroud"));

    /** The partial model goingnuclear:block/&lt;name&gt;. */
    private static PartialModel of(String name) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("goingnuclear", "block/" + name));
    }

    /**
     * Static fields are set top to bottom, but of is a method, so it can be used here below the
     * constants above.
     */
    public static final PartialModel ROD_TUBE = of("control_rod_tube");
    public static final PartialModel ROD_TUBE_TOP = of("control_rod_tube_top");
    public static final PartialModel ROD = of("control_rod_rod");
    public static final PartialModel ROD_TOP = of("control_rod_rod_top");
    public static final PartialModel ROD_HEAD = of("control_rod_head");
    public static final PartialModel ROD_LAMP = of("control_rod_lamp");
    public static final PartialModel ROD_PINION = of("control_rod_pinion");
    public static final PartialModel ALARM_BODY = of("alarm_beacon_body");
    public static final PartialModel ALARM_LENS = of("alarm_beacon_lens");

    /** Triggers class loading, so the partial models above get created. */
    public static void init() {
        // Loading the class is all it takes (static constants).
    }
}
