/*
 * Declares the mod's sound events in one deferred register for the sound-event registry, under the
 * goingnuclear namespace. Each holder comes from the private helper, so a sound's registry name
 * and resource location share one path. Holders resolve only after the register is attached and
 * registration has run.
 */
package com.example.goingnuclear.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * Must stay above the holder fields: static initializers run in textual order, and each
     * sound() call registers into this register.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "goingnuclear");

    public static final DeferredHolder<SoundEvent, SoundEvent> REACTOR_HUM = sound("reactor_hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALARM = sound("alarm");
    public static final DeferredHolder<SoundEvent, SoundEvent> SCRAM = sound("scram");
    public static final DeferredHolder<SoundEvent, SoundEvent> ROD_MOTOR = sound("rod_motor");
    public static final DeferredHolder<SoundEvent, SoundEvent> TURBINE = sound("turbine");
    public static final DeferredHolder<SoundEvent, SoundEvent> STEAM_HISS = sound("steam_hiss");
    /** RBMK-family loop sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> RBMK_HUM = sound("rbmk_hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> SKALA_ALARM = sound("skala_alarm");
    public static final DeferredHolder<SoundEvent, SoundEvent> AZ5 = sound("az5");
    public static final DeferredHolder<SoundEvent, SoundEvent> CAP_RATTLE = sound("cap_rattle");

    private ModSounds() {
    }

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        // The supplier defers creation until registration. Variable range lets the audible
        // distance scale with playback volume.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("goingnuclear", name)));
    }
}
