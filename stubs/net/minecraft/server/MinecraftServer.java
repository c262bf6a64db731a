// Stand-in for Minecraft: the server: its levels (one per dimension the code names), players, commands and tick count.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource {
    private final long seed;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private int tickCount;

    public MinecraftServer(long seed) {
        this.seed = seed;
        getLevel(Level.OVERWORLD);
    }

    public RegistryAccess registryAccess() { return registryAccess; }

    /** The level of a dimension, created (flat, same seed) the first time it is named. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        // Minecraft returns null for a dimension it has not loaded.
        return levels.computeIfAbsent(dimension, d -> new ServerLevel(this, d, seed));
    }

    public ServerLevel overworld() { return getLevel(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public int getTickCount() { return tickCount; }

    /** One server tick: the tick events around a tick of every level. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values().toArray(new ServerLevel[0])) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** The console: operator rights, at the overworld's origin. */
    public CommandSourceStack createCommandSourceStack() {
        // Minecraft places the console at the overworld spawn, named "Server".
        return new CommandSourceStack(this, Vec3.ZERO, overworld(), 4, null);
    }

    @Override
    public void sendSystemMessage(Component message) { System.out.println(message.getString()); }
}
