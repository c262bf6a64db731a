// Stand-in for NeoForge: fired on the mod bus for each pack type so mods can offer built-in packs.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    /** A built-in pack at a path inside a mod's resources (the stand-in keeps the offer, it builds no Pack). */
    public record PackFinder(ResourceLocation path, Component title, PackSource source, boolean alwaysActive, Pack.Position position) {}

    private final PackType packType;
    private final List<PackFinder> packFinders = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }

    /** Offers the pack only when this event is for the given pack type. */
    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
            PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
        if (packType == this.packType)
            packFinders.add(new PackFinder(packLocation, packNameDisplay, packSource, alwaysActive, packPosition));
    }

    public List<PackFinder> getPackFinders() {
        return packFinders;
    }
}
