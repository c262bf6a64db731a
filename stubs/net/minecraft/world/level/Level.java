// Stand-in for Minecraft: a level whose blocks, block entities and entities are kept in memory.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public abstract class Level extends AttachmentHolder implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final ChunkGenerator generator = new ChunkGenerator();
    private final ChunkSource chunkSource = new ChunkSource(this);
    private final DamageSources damageSources = new DamageSources();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    /** Highest y ever written per column, so heightmaps need not scan the whole build height. */
    private final Map<Long, Integer> columnTop = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected long gameTime;

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess, long seed) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
        this.random = RandomSource.create(seed);
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public RegistryAccess registryAccess() { return registryAccess; }

    @Override
    public RandomSource getRandom() { return random; }

    @Override
    public long getGameTime() { return gameTime; }

    public DamageSources damageSources() { return damageSources; }

    public ChunkSource getChunkSource() { return chunkSource; }

    public ChunkGenerator getGenerator() { return generator; }

    // ----- height -----

    @Override
    public int getMinBuildHeight() { return ChunkGenerator.MIN_Y; }

    @Override
    public int getHeight() { return ChunkGenerator.HEIGHT; }

    public int getSectionsCount() { return getHeight() >> 4; }

    @Override
    public int getSeaLevel() { return generator.getSeaLevel(); }

    // ----- blocks -----

    private static long column(int x, int z) { return ChunkPos.asLong(x, z); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Positions above or below the build range read as plain air; the game gives void air
        // there.
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        BlockState s = blocks.get(pos.asLong());
        // Positions never written read the generator's layer for that height, the same in every
        // column.
        return s != null ? s : generator.getFlatState(pos.getY());
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /**
     * Stores the state, then as the game does: the old state's onRemove, the block entity made by
     * the new block, its onPlace, and (by flags) neighbour and shape updates.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        blocks.put(pos.asLong(), state);
        columnTop.merge(column(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        // If onRemove changed the block again, this returns true at once and skips the new state's
        // block entity, onPlace and updates; the game returns false when the block there is no
        // longer the new one.
        if (getBlockState(pos) != state) return true;
        if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = blockEntities.get(pos);
            if (be != null && be.getType().isValid(state)) {
                be.setBlockState(state);
            } else {
                BlockEntity made = eb.newBlockEntity(pos, state);
                if (made != null) setBlockEntity(made);
            }
        }
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        if ((flags & Block.UPDATE_CLIENTS) != 0 && !isClientSide) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        // Neighbours are visited in plain direction order, and a changed one is set directly
        // rather than broken with drops as in the game; the game's indirect shape updates are not
        // made.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int f = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction d : Direction.values()) {
                BlockPos np = pos.relative(d);
                BlockState n = getBlockState(np);
                BlockState updated = n.updateShape(d.getOpposite(), state, this, np, pos);
                if (updated != n) setBlock(np, updated, f, recursionLeft - 1);
            }
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // The game leaves the fluid's own block; here any fluid, lava included, leaves a water
        // source.
        BlockState air = getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState();
        return setBlock(pos, air, Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Breaks the block with its particles; there are no loot tables in the stand-in, so nothing drops. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState s = getBlockState(pos);
        if (s.isAir()) return false;
        levelEvent(2001, pos, Block.getId(s));
        return removeBlock(pos, false);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    public void updateNeighborsAt(BlockPos pos, Block from) {
        for (Direction d : Direction.values()) neighborChanged(pos.relative(d), from, pos);
    }

    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) {
        if (!isClientSide) getBlockState(pos).handleNeighborChanged(this, pos, from, fromPos, false);
    }

    /** The signal that the block at pos sends out on its side facing away along {@code direction} (no wire, no conduction). */
    public int getSignal(BlockPos pos, Direction direction) { return getBlockState(pos).getSignal(this, pos, direction); }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) if (getSignal(pos.relative(d), d) > 0) return true;
        return false;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The scan starts at the highest y ever written in this column, or at -1 if that is
        // higher, so unwritten generator states above that point are not counted.
        int top = Math.max(columnTop.getOrDefault(column(x, z), getMinBuildHeight()), -1);
        for (int y = Math.min(top, getMaxBuildHeight() - 1); y >= getMinBuildHeight(); y--)
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        return getMinBuildHeight();
    }

    /**
     * The game decides this by sky light instead, so blocks that stop motion but let light through
     * give another answer.
     */
    public boolean canSeeSky(BlockPos pos) { return getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY(); }

    // ----- chunks -----

    /** The chunk view; the first time one is asked for, NeoForge's chunk load event is posted. */
    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk c = chunks.get(key);
        if (c == null) {
            c = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, c);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, c));
        }
        return c;
    }

    /** Every chunk of the stand-in is in memory. */
    @Override
    public boolean hasChunk(int chunkX, int chunkZ) { return true; }

    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos.getY()) && hasChunkAt(pos); }

    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        blockEntities.forEach((p, be) -> {
            if (p.getX() >> 4 == chunk.x && p.getZ() >> 4 == chunk.z) out.put(p, be);
        });
        return out;
    }

    // ----- block entities -----

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return pos == null ? null : blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        // Unlike the game, the block at the position is not checked for having a block entity
        // before this one is stored.
        BlockPos pos = be.getBlockPos().immutable();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        be.onLoad();
    }

    private final Map<BlockPos, net.minecraft.nbt.CompoundTag> unloadedBlockEntities = new HashMap<>();

    /** The chunk is unloaded as the game does it: each block entity is saved, told onChunkUnloaded and removed. */
    public void unloadChunk(ChunkPos chunk) {
        blockEntitiesIn(chunk).forEach((p, be) -> {
            unloadedBlockEntities.put(p, be.saveWithId(registryAccess()));
            be.onChunkUnloaded();
            blockEntities.remove(p);
            be.setRemoved();
        });
    }

    /** The chunk is loaded again: each saved block entity is made anew by its block and read from its save. */
    public void loadChunk(ChunkPos chunk) {
        for (BlockPos p : new ArrayList<>(unloadedBlockEntities.keySet())) {
            if (p.getX() >> 4 != chunk.x || p.getZ() >> 4 != chunk.z) continue;
            net.minecraft.nbt.CompoundTag tag = unloadedBlockEntities.remove(p);
            BlockState state = getBlockState(p);
            BlockEntity be = state.getBlock() instanceof EntityBlock eb ? eb.newBlockEntity(p, state) : null;
            if (be == null) continue;
            be.loadWithComponents(tag, registryAccess());
            setBlockEntity(be);
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** Marks a block for client sync; the stand-in's client reads the same storage, so nothing is sent. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void blockEntityChanged(BlockPos pos) {
    }

    /** NeoForge: a block capability at pos, from the providers registered for the block. */
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, C context) {
        return cap.getCapability(this, pos, null, null, context);
    }

    /** NeoForge: drops cached capabilities; the stand-in caches none. */
    public void invalidateCapabilities(BlockPos pos) {
    }

    // ----- ticks -----

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // A tick for a position and block already queued is added again; the game keeps just one.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    /** One game tick of blocks: due scheduled ticks, then every block entity's ticker. */
    public void tickBlocks() {
        if (this instanceof ServerLevel sl) {
            List<ScheduledTick> due = new ArrayList<>();
            for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
                ScheduledTick t = it.next();
                if (t.due() <= gameTime) {
                    due.add(t);
                    it.remove();
                }
            }
            // Due ticks run in the order they were scheduled, not sorted by due time and priority
            // as in the game.
            for (ScheduledTick t : due) {
                BlockState s = getBlockState(t.pos());
                if (s.is(t.block())) s.tick(sl, t.pos(), random);
            }
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState s = getBlockState(be.getBlockPos());
            if (s.getBlock() instanceof EntityBlock eb) tick(eb, s, be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(EntityBlock eb, BlockState s, T be) {
        BlockEntityTicker<T> ticker = eb.getTicker(this, s, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), s, be);
    }

    // ----- entities -----

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity == null || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** Every entity still in the level. */
    public List<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return entities;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities())
            if (cls.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        return out;
    }

    /**
     * The game's two-argument form leaves spectators out; this one keeps them.
     */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) { return getEntitiesOfClass(cls, box, e -> true); }

    // ----- explosions -----

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    /**
     * Removes the blocks that the blast reaches (unless NONE): rays from the centre lose strength
     * with distance and with each block's resistance, as in the game. Living entities within twice
     * the power are hurt and pushed, less with distance.
     */
    public Explosion explode(Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        Explosion ex = new Explosion(source, x, y, z);
        // Every mode but NONE breaks blocks here; in the game TRIGGER breaks none and MOB obeys
        // the mob griefing rule.
        if (interaction != ExplosionInteraction.NONE && !isClientSide) {
            java.util.Set<BlockPos> hit = new java.util.LinkedHashSet<>();
            for (int i = 0; i < 16; i++) for (int j = 0; j < 16; j++) for (int k = 0; k < 16; k++) {
                if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                Vec3 dir = new Vec3(i / 15.0 * 2 - 1, j / 15.0 * 2 - 1, k / 15.0 * 2 - 1).normalize().scale(0.3);
                double strength = power * (0.7 + random.nextFloat() * 0.6), px = x, py = y, pz = z;
                for (; strength > 0; strength -= 0.225) {
                    BlockPos p = BlockPos.containing(px, py, pz);
                    if (isOutsideBuildHeight(p.getY())) break;
                    BlockState s = getBlockState(p);
                    if (!s.isAir()) {
                        if (s.getDestroySpeed(this, p) < 0) break;
                        strength -= (s.getBlock().getExplosionResistance() + 0.3) * 0.3;
                        if (strength > 0) hit.add(p);
                    }
                    px += dir.x;
                    py += dir.y;
                    pz += dir.z;
                }
            }
            for (BlockPos p : hit) {
                ex.getToBlow().add(p);
                removeBlock(p, false);
            }
        }
        double reach = power * 2.0;
        for (LivingEntity e : getEntitiesOfClass(LivingEntity.class, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
            double dist = Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
            if (dist > 1) continue;
            // Unlike the game, blocks between the blast and the entity do not shield it, so only
            // distance scales the hit.
            double impact = 1 - dist;
            e.hurt(damageSources.explosion(source, source), (float) ((impact * impact + impact) / 2 * 7 * reach + 1));
            Vec3 push = e.position().subtract(x, y, z).normalize().scale(impact);
            e.setDeltaMovement(e.getDeltaMovement().add(push));
        }
        return ex;
    }

    // ----- effects: particles and sounds are seen and heard on clients only -----

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean delayed) {
    }

    @Override
    public void levelEvent(int type, BlockPos pos, int data) {
    }
}
