// Stand-in for NeoForge: mod-bus event in which mods add HUD layers.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** Adds the layer to the HUD, above all those registered so far. */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        // The id is ignored in this stub; NeoForge keys the layer by it.
        Minecraft.getInstance().gui.layers().add(layer);
    }
}
