/*
 * Turns steam back into water once a second, for two sets of positions kept per dimension. TANKS
 * holds Create tank blocks, gathered from chunk loads, placements and a scan around players every
 * 200 ticks. TRACKED holds positions registered through track. Create tanks are handled per
 * controller: when nothing under the footprint gives boiler heat, steam is drained and the
 * matching water is counted in the controller's persistent data, then filled in only once the tank
 * is empty. Other handlers lose steam and gain water in the same pass, with ventAmount limiting
 * the drain to what they can take back as water.
 */
package com.example.goingnuclear.hazard;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.sim.chain.ChainMath;
import com.simibubi.create.api.boiler.BoilerHeater;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntUnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Passive steam condensation: steam with no heat source below condenses back to
 * water, faster with ice around it. Runs once a second on the server tick. Handles
 * both Create tanks (condensed water is held back until the steam is gone) and
 * other fluid handlers (converted in place).
 */
public final class Condensation {
    private Condensation() {}

    /**
     * These are mB per second. For a non-Create handler touching 2 ice blocks, tickVented uses 20
     * + 120*2 = 260 mB.
     */
    private static final int BASE_PER_SECOND = 20;
    private static final int PER_ICE_PER_SECOND = 120;

    /**
     * Positions are stored as packed BlockPos longs per dimension. The map lives only in memory
     * and loses entries only when the tick methods drop them.
     */
    private static final Map<ResourceKey<Level>, Set<Long>> TRACKED = new HashMap<>();
    /**
     * This holds every tank block seen, not just controllers, and tickTanks reduces them to one
     * pass per controller.
     */
    private static final Map<ResourceKey<Level>, Set<Long>> TANKS = new HashMap<>();

    /**
     * The set ignores a position that is already tracked.
     */
    public static void track(Level lvl, BlockPos pos) {
        TRACKED.computeIfAbsent(lvl.dimension(), k -> new HashSet<>()).add(pos.asLong());
    }

    private static void trackTank(Level lvl, BlockPos pos) {
        TANKS.computeIfAbsent(lvl.dimension(), k -> new HashSet<>()).add(pos.asLong());
    }

    /** Condensation rate from tank volume and adjacent ice blocks. */
    public static double ratePerSecond(int volumeBlocks, int iceAdjacent) {
        return ChainMath.condenseRate(volumeBlocks, iceAdjacent, BASE_PER_SECOND, PER_ICE_PER_SECOND);
    }

    /** True if any block under the tank footprint gives Create boiler heat. */
    public static boolean heatedBelow(Level level, BlockPos origin, int width) {
        // This checks the width-by-width layer directly under origin. A width of 2 tests 4 blocks,
        // and the first heated one ends the search.
        for (int x = 0; x < width; x++) for (int z = 0; z < width; z++) {
            BlockPos below = origin.offset(x, -1, z);
            if (BoilerHeater.findHeat(level, below, level.getBlockState(below)) > 0) return true;
        }
        return false;
    }

    /**
     * The result is 0 or 1 so callers can add it up. Snow blocks count as well as the three ice
     * kinds.
     */
    private static int isIce(BlockState s) {
        return (s.is(Blocks.ICE) || s.is(Blocks.PACKED_ICE) || s.is(Blocks.BLUE_ICE)
                || s.is(Blocks.SNOW_BLOCK)) ? 1 : 0;
    }

    /** Ice in the 1-block ring around the tank's sides, over its full height. */
    public static int iceAround(Level lvl, BlockPos origin, int w, int h) {
        int ice = 0;
        // The ring skips the four corner columns, so each layer checks 4*w blocks. With w = 3 and
        // h = 2, that is 24 positions.
        for (int y = 0; y < h; y++) for (int i = 0; i < w; i++) {
            ice += isIce(lvl.getBlockState(origin.offset(i, y, -1)));
            ice += isIce(lvl.getBlockState(origin.offset(i, y, w)));
            ice += isIce(lvl.getBlockState(origin.offset(-1, y, i)));
            ice += isIce(lvl.getBlockState(origin.offset(w, y, i)));
        }
        return ice;
    }

    /** Ice touching a single block on any of its six sides. */
    private static int iceAround(Level lvl, BlockPos pos) {
        int ice = 0;
        // All six faces count, including above and below, unlike the tank ring.
        for (Direction d : Direction.values()) ice += isIce(lvl.getBlockState(pos.relative(d)));
        return ice;
    }

    /**
     * Any Create tank block entity in a newly loaded server chunk is tracked, controller or not.
     */
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel lvl)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        for (BlockEntity be : chunk.getBlockEntities().values()) {
            if (be instanceof FluidTankBlockEntity) trackTank(lvl, be.getBlockPos());
        }
    }

    public static void onPlace(BlockEvent.EntityPlaceEvent ev) {
        if (!(ev.getLevel() instanceof ServerLevel level)) return;
        // The block entity is looked up after the placement, so only blocks that end up as Create
        // tanks are added.
        if (level.getBlockEntity(ev.getPos()) instanceof FluidTankBlockEntity) {
            trackTank(level, ev.getPos());
        }
    }

    /**
     * This key in the controller's persistent data stores the condensed mB not yet put back into
     * the tank.
     */
    private static final String HIDDEN_WATER = "goingnuclear:condensed_water";

    /** Tracks Create tanks in the loaded chunks within two chunks of each player. */
    private static void scanAroundPlayers(ServerLevel lvl) {
        for (ServerPlayer p : lvl.players()) {
            // Shifting by 4 gives the chunk coordinate and floors correctly for negative
            // positions.
            int cx = p.blockPosition().getX() >> 4;
            int cz = p.blockPosition().getZ() >> 4;
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                // hasChunk skips chunks that are not loaded, so the 5 by 5 scan never loads or
                // generates any.
                if (!lvl.hasChunk(cx + dx, cz + dz)) continue;
                LevelChunk chunk = lvl.getChunk(cx + dx, cz + dz);
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (be instanceof FluidTankBlockEntity) trackTank(lvl, be.getBlockPos());
                }
            }
        }
    }

    private static IFluidHandler handlerAt(Level lvl, BlockPos pos) {
        // The unsided capability is tried first, then each face, and the first non-null handler is
        // used.
        var h = lvl.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        if (h != null) return h;
        for (Direction d : Direction.values()) {
            h = lvl.getCapability(Capabilities.FluidHandler.BLOCK, pos, d);
            if (h != null) return h;
        }
        return null;
    }

    public static void onServerTick(ServerTickEvent.Post ev) {
        // The scan runs every 200 ticks, before the config check, so tanks keep being tracked even
        // while passive condensation is off.
        if (ev.getServer().getTickCount() % 200 == 0) {
            for (ServerLevel lvl : ev.getServer().getAllLevels()) scanAroundPlayers(lvl);
        }
        // Everything below runs once every 20 ticks.
        if (ev.getServer().getTickCount() % 20 != 0) return;
        if (!Config.PASSIVE_CONDENSATION.get()) return;
        for (ServerLevel lvl : ev.getServer().getAllLevels()) {
            tickTanks(lvl);
            tickVented(lvl);
        }
    }

    private static void tickTanks(ServerLevel lvl) {
        Set<Long> set = TANKS.get(lvl.dimension());
        if (set == null || set.isEmpty()) return;
        // This holds controller positions already handled, so a multiblock with several tracked
        // blocks condenses only once per second.
        Set<Long> done = new HashSet<>();
        List<Long> gone = new ArrayList<>();
        for (long key : new ArrayList<>(set)) {
            BlockPos pos = BlockPos.of(key);
            // Unloaded positions and positions that are no longer tanks are dropped and only come
            // back through another load, placement or scan.
            if (!lvl.isLoaded(pos) || !(lvl.getBlockEntity(pos) instanceof FluidTankBlockEntity tank)) {
                gone.add(key);
                continue;
            }
            FluidTankBlockEntity c = tank.getControllerBE();
            // A tank without a controller is skipped but stays tracked.
            if (c == null || !done.add(c.getBlockPos().asLong())) continue;
            condenseCreateTank(lvl, c);
        }
        set.removeAll(gone);
    }

    private static void condenseCreateTank(ServerLevel level, FluidTankBlockEntity c) {
        FluidTank inv = c.getTankInventory();
        FluidStack inside = inv.getFluid();
        CompoundTag data = c.getPersistentData();

        if (!inside.isEmpty() && inside.getFluid() == ModFluids.STEAM.get()) {
            // Condense steam unless the tank is heated. The water is held in the
            // tank's persistent data and only filled in once no steam is left.
            if (heatedBelow(level, c.getBlockPos(), c.getWidth())) return;
            // This is the volume in blocks, so width 3 and height 4 gives 36.
            int vol = c.getWidth() * c.getWidth() * c.getHeight();
            // The rate is capped at the steam present, then truncated to int. A fractional rate
            // below 1 becomes 0 and does nothing.
            int rate = (int) Math.min(inside.getAmount(),
                    ratePerSecond(vol, iceAround(level, c.getBlockPos(), c.getWidth(), c.getHeight())));
            if (rate <= 0) return;
            inv.drain(rate, IFluidHandler.FluidAction.EXECUTE);
            // getInt gives 0 when the key is absent, so the first pass starts from zero.
            int water = data.getInt(HIDDEN_WATER) + rate;
            data.putInt(HIDDEN_WATER, water);
            // The tank holds one fluid at a time, so water is only filled in once the last steam
            // has been drained.
            if (inv.isEmpty()) {
                // A partial fill keeps the rest. If 5000 mB is held and 4000 fits, 1000 stays
                // stored under the key.
                int in = inv.fill(new FluidStack(Fluids.WATER, water),
                        IFluidHandler.FluidAction.EXECUTE);
                if (in >= water) data.remove(HIDDEN_WATER);
                else data.putInt(HIDDEN_WATER, water - in);
            }
            // sendData pushes the new contents to clients, and setChanged marks the block entity
            // to be saved.
            c.sendData();
            c.setChanged();
        } else {
            // No steam inside: release any condensed water still held back.
            int hid = data.getInt(HIDDEN_WATER);
            // Held water is only released into an empty or water-filled tank. Any other fluid
            // leaves it stored.
            if (hid > 0 && (inside.isEmpty() || inside.getFluid() == Fluids.WATER)) {
                int in = inv.fill(new FluidStack(Fluids.WATER, hid),
                        IFluidHandler.FluidAction.EXECUTE);
                if (in >= hid) data.remove(HIDDEN_WATER);
                else data.putInt(HIDDEN_WATER, hid - in);
                c.sendData();
                c.setChanged();
            }
        }
    }

    /** Converts steam to water in place in tracked non-Create fluid handlers. */
    private static void tickVented(ServerLevel lvl) {
        Set<Long> set = TRACKED.get(lvl.dimension());
        if (set == null || set.isEmpty()) return;
        List<Long> gone = new ArrayList<>();
        for (long key : new ArrayList<>(set)) {
            BlockPos pos = BlockPos.of(key);
            // Unloaded positions are dropped and must be registered through track again.
            if (!lvl.isLoaded(pos)) {
                gone.add(key);
                continue;
            }
            // Create tanks move over to TANKS so they get the held-water handling instead of
            // in-place conversion.
            if (lvl.getBlockEntity(pos) instanceof FluidTankBlockEntity tank) {
                // Create tanks are handled by tickTanks.
                trackTank(lvl, pos);
                gone.add(key);
                continue;
            }
            IFluidHandler h = handlerAt(lvl, pos);
            if (h == null) { gone.add(key); continue; }
            // A simulated drain of the largest possible amount reports how much steam the handler
            // holds.
            FluidStack probe = new FluidStack(ModFluids.STEAM.get(), Integer.MAX_VALUE);
            FluidStack have = h.drain(probe, IFluidHandler.FluidAction.SIMULATE);
            if (have.isEmpty()) { gone.add(key); continue; }
            // Unlike tanks, this rate ignores volume and counts ice on the six faces of the one
            // block.
            int rate = BASE_PER_SECOND + PER_ICE_PER_SECOND * iceAround(lvl, pos);
            // The water fill is only simulated here, so ventAmount learns how much water would fit
            // without changing anything.
            int amount = ventAmount(n -> h.fill(new FluidStack(Fluids.WATER, n),
                    IFluidHandler.FluidAction.SIMULATE), have.getAmount(), rate);
            if (amount > 0) {
                FluidStack dr = h.drain(new FluidStack(ModFluids.STEAM.get(), amount),
                        IFluidHandler.FluidAction.EXECUTE);
                if (!dr.isEmpty()) {
                    // Water is filled to match the steam actually drained, which can be less than
                    // amount.
                    h.fill(new FluidStack(Fluids.WATER, dr.getAmount()),
                            IFluidHandler.FluidAction.EXECUTE);
                }
            }
            // The position is dropped once this pass took all the steam it saw. If water space
            // limited the drain, it stays tracked.
            if (have.getAmount() <= amount) gone.add(key);
        }
        set.removeAll(gone);
    }

    /**
     * How much of {@code steamAvailable} to vent this second: capped by {@code rateMb},
     * but never more than the handler can take back as water — otherwise the drained
     * steam would be lost.
     */
    static int ventAmount(IntUnaryOperator waterAccepted, int steamAvailable, int rateMb) {
        // With 500 mB of steam, a rate of 260 and room for 100 mB of water, want is 260 and the
        // result is 100.
        int want = Math.min(steamAvailable, rateMb);
        if (want <= 0) return 0;
        return Math.min(want, waterAccepted.applyAsInt(want));
    }
}
