// Stand-in for Minecraft: the client's copy of a level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, long seed) {
        super(dimension, true, registryAccess, seed);
    }

    /** Particles added on this client, oldest first (the stand-in draws none). */
    public final List<ParticleOptions> particles = new ArrayList<>();

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(particle);
    }

    /** The client holds no server. */
    @Override
    public MinecraftServer getServer() { return null; }
}
