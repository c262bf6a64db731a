// Stand-in for Minecraft: a server-side level of one dimension.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false, server.registryAccess(), seed);
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public long getSeed() { return seed; }

    @Override
    public ServerLevel getLevel() { return this; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : super.players()) if (p instanceof ServerPlayer sp) out.add(sp);
        return out;
    }

    /** One level tick between the level tick events: the game time advances, the blocks tick, then each entity. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        gameTime++;
        tickBlocks();
        for (Entity e : new ArrayList<>(getAllEntities())) {
            if (e.isRemoved()) continue;
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e));
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    /** The block update packet: the state, then the block entity's update data, reach the client's copy of this level. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        Level client = Minecraft.getInstance().level;
        if (client == null || client == this || client.dimension() != dimension()) return;
        // The stub writes the new state straight into the client's level, where the game queues a
        // block update packet for nearby players.
        client.setBlock(pos, newState, Block.UPDATE_KNOWN_SHAPE);
        BlockEntity be = getBlockEntity(pos), copy = client.getBlockEntity(pos);
        if (be != null && copy != null && be.getUpdatePacket() != null) copy.handleUpdateTag(be.getUpdateTag(registryAccess()), registryAccess());
    }

    /** Particles are shown on clients only: this answers how many players are near enough to see them. */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        int n = 0;
        for (ServerPlayer p : players()) if (sendParticles(p, particle, false, x, y, z, count, dx, dy, dz, speed)) n++;
        return n;
    }

    /** True when the player is within 32 blocks (512 when forced), as the game decides whether to send. */
    public boolean sendParticles(ServerPlayer player, ParticleOptions particle, boolean force, double x, double y, double z,
                                 int count, double dx, double dy, double dz, double speed) {
        if (player.level() != this) return false;
        // No particle packet goes out in this stub; only the count is returned.
        double range = force || particle.getType().getOverrideLimiter() ? 512 : 32;
        return player.distanceToSqr(x, y, z) < range * range;
    }
}
