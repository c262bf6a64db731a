package com.example.goingnuclear.item;

import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.reactor.ReactorPortBlock;
import com.example.goingnuclear.reactor.ReactorPortKind;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModSounds;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.joml.Vector3f;

/**
 * Builds a complete demo reactor plant block by block over server ticks:
 * <ol>
 *   <li>a particle blueprint outlines the {@code 5×5×6} core volume and the exchanger/turbine volume beside it;</li>
 *   <li>a clearance burst empties the build volume;</li>
 *   <li>the core is laid step by step, then the heat exchanger and the turbine hall, each step with particles and
 *       a sound;</li>
 *   <li>the controller is asked to scan the structure; once assembled it gets water and fuel (and, when started hot,
 *       a filled vessel and a running start), and the exchanger and turbines are primed with steam.</li>
 * </ol>
 * Implemented as a small server-tick scheduler: a started job is added to {@link #JOBS}; {@link #onServerTick}
 * advances each by one tick and drops it when done.
 */
public final class ReactorBuilder {
    /** Live build jobs. Only ever touched from the server thread. */
    private static final List<Job> JOBS = new ArrayList<>();

    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.25f, 0.70f, 1.0f), 1.2f);
    private static final DustParticleOptions ORANGE = new DustParticleOptions(new Vector3f(1.0f, 0.55f, 0.20f), 1.2f);
    private static final double HOT_START_POWER = 0.05;

    private ReactorBuilder() {}

    /** One block to place: an offset from the build origin and its BlockState. */
    private record Place(int x, int y, int z, BlockState state) {}

    /** One assembly step — its blocks go in together, then one fanfare fires. */
    private record Step(String key, int index, List<Place> blocks) {}

    private static final class Job {
        final ServerLevel level; final BlockPos origin; final boolean hot; final boolean rbmk;
        final UUID player;
        final List<Step> steps;
        int tick, stepIndex, waitTicks, scanTicks;
        boolean cleared;

        Job(ServerLevel level, BlockPos origin, boolean hot, boolean rbmk, UUID player, List<Step> steps) {
            this.level = level; this.origin = origin; this.hot = hot; this.rbmk = rbmk;
            this.player = player; this.steps = steps;
        }
    }

    /** Starts a steam-plant build; {@code origin} becomes the core's lowest corner block. */
    public static void start(ServerLevel level, BlockPos origin, ServerPlayer player, boolean startHot) {
        start(level, origin, player, startHot, false);
    }

    /** Starts a build with either the steam-plant core or the RBMK graphite core. */
    public static void start(ServerLevel level, BlockPos origin, ServerPlayer player, boolean startHot, boolean rbmk) {
        // The whole plan is built up front. Later steps only place what is already in the job's
        // list.
        JOBS.add(new Job(level, origin, startHot, rbmk,
                player == null ? null : player.getUUID(), plan(rbmk)));
    }

    /** A Create block from its {@code create:} registry name. */
    private static Block create(String path) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", path));
    }

    /** A state with one named property set from its string form (facing/axis/...), else the state as-is. */
    private static BlockState with(BlockState state, String property, String value) {
        // Properties are looked up by name on the block's own state definition, so the same call
        // works for facing, axis or any other property the block declares.
        Property<?> p = state.getBlock().getStateDefinition().getProperty(property);
        if (p == null) return state;
        return set(state, p, value);
    }

    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> p, String value) {
        // Parses the string with the property's own codec. An unknown value leaves the state
        // unchanged.
        return p.getValue(value).map(v -> state.setValue(p, v)).orElse(state);
    }

    /** A reactor nozzle set to {@code mode}. */
    private static BlockState nozzle(ReactorPortKind mode) {
        return ModBlocks.REACTOR_NOZZLE.get().defaultBlockState().setValue(ReactorPortBlock.MODE, mode);
    }

    /** Builds the assembly plan: six layers of the 5×5 core (fuel channels in a plus at Y1-3, graphite in the
     *  corners at Y1-2, control rods in the plus on the roof, glass windows on the south face at Y2-3, one controller
     *  and five nozzles), or the RBMK core instead, then the heat exchanger, then the turbine hall. */
    private static List<Step> plan(boolean rbmk) {
        BlockState casing = ModBlocks.REACTOR_CASING.get().defaultBlockState();
        BlockState glass = ModBlocks.REACTOR_GLASS.get().defaultBlockState();
        BlockState fuel = ModBlocks.FUEL_CHANNEL.get().defaultBlockState();
        BlockState rod = ModBlocks.CONTROL_ROD.get().defaultBlockState();
        BlockState graphite = ModBlocks.GRAPHITE_MODERATOR.get().defaultBlockState();

        List<Step> steps = new ArrayList<>();
        if (rbmk) steps.addAll(rbmkSteps());

        // Shell
        for (int y = 0; !rbmk && y <= 5; y++) {
            // A LinkedHashMap keyed by position means a later put for the same block replaces the
            // casing placed first but keeps its original slot. Fuel, rods, graphite, glass,
            // controller and nozzles therefore override the shell while the layer still lays out
            // in shell order.
            Map<Long, Place> layer = new LinkedHashMap<>();
            // Only the boundary of the 5×5×6 box gets casing: the outer x and z walls plus the
            // floor (y=0) and roof (y=5). The interior of layers 1 to 4 is left for the loops
            // below.
            for (int x = 0; x <= 4; x++) for (int z = 0; z <= 4; z++) if (x == 0 || x == 4 || y == 0 || y == 5 || z == 0 || z == 4)
                layer.put(key(x, y, z), new Place(x, y, z, casing));

            int[][] plus = {{2, 2}, {1, 2}, {3, 2}, {2, 1}, {2, 3}};
            int[][] corners = {{1, 1}, {3, 1}, {1, 3}, {3, 3}};
            for (int[] c : plus) {
                if (y >= 1 && y <= 3) layer.put(key(c[0], y, c[1]), new Place(c[0], y, c[1], fuel));
                if (y == 5) layer.put(key(c[0], y, c[1]), new Place(c[0], y, c[1], rod));   // rods in the roof
            }
            if (y == 1 || y == 2) for (int[] c : corners)
                layer.put(key(c[0], y, c[1]), new Place(c[0], y, c[1], graphite));
            if (y == 2 || y == 3) for (int x = 2; x <= 3; x++)
                layer.put(key(x, y, 4), new Place(x, y, 4, glass));
            if (y == 2) layer.put(key(1, 2, 4), new Place(1, 2, 4,
                    ModBlocks.REACTOR_CONTROLLER.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH)));
            if (y == 0) layer.put(key(2, 0, 2), new Place(2, 0, 2, nozzle(ReactorPortKind.WASTE)));       // bottom: drain
            if (y == 5) {
                layer.put(key(1, 5, 1), new Place(1, 5, 1, nozzle(ReactorPortKind.FUEL)));      // fuel feed
                layer.put(key(3, 5, 3), new Place(3, 5, 3, nozzle(ReactorPortKind.RELIEF)));    // pressure relief
            }
            if (y == 3) {
                layer.put(key(4, 3, 1), new Place(4, 3, 1, nozzle(ReactorPortKind.HOT_LEG)));           // hot: to the tanks
                layer.put(key(4, 3, 2), new Place(4, 3, 2, nozzle(ReactorPortKind.COLD_LEG)));          // cold: from the cooler
            }
            // Layer indices run from 1 to 6, which is y + 1. The effects in tick() turn index 1 to
            // 6 back into y = index - 1, so this offset has to stay in step with them.
            steps.add(new Step("layer", y + 1, new ArrayList<>(layer.values())));
        }

        // The heat exchanger: a 2×2 fluid tank on top of an industrial iron pillar.
        List<Place> tank = new ArrayList<>();
        BlockState pillar = create("industrial_iron_block").defaultBlockState();
        for (int y = 0; y <= 2; y++) for (int x = 5; x <= 6; x++) for (int z = 0; z <= 1; z++)
            tank.add(new Place(x, y, z, pillar));
        for (int y = 3; y <= 4; y++) for (int x = 5; x <= 6; x++) for (int z = 0; z <= 1; z++)
            tank.add(new Place(x, y, z, create("fluid_tank").defaultBlockState()));
        // Index 7 and the turbine's 8 are above every layer index. tick() relies on this to draw
        // their ring and play their sound at Y3 rather than at a layer height.
        steps.add(new Step("exchanger", 7, tank));

        // The turbine hall: a pump and pipes up to the turbines, the gearbox/shaft drive, a radiator bank with fans
        // and motors, and the return pipe run back down past a second pump toward the tanks.
        List<Place> turbine = new ArrayList<>();
        BlockState pipe = create("fluid_pipe").defaultBlockState();
        // with() keeps the default state when the block has no such property or the value does not
        // parse. A misspelt property name therefore places the block in its default orientation
        // rather than failing.
        turbine.add(new Place(7, 3, 1, with(create("mechanical_pump").defaultBlockState(), "facing", "east")));
        for (int y = 3; y <= 5; y++) turbine.add(new Place(8, y, 1, pipe));      // riser from the pump
        for (int z = 0; z <= 2; z++) turbine.add(new Place(9, 5, z, pipe));      // run under the turbines
        for (int z = 0; z <= 2; z++) turbine.add(new Place(9, 7, z,
                with(ModBlocks.STEAM_TURBINE.get().defaultBlockState(), "axis", "z")));
        turbine.add(new Place(9, 7, 3, with(create("gearbox").defaultBlockState(), "axis", "x")));
        for (int y = 4; y <= 6; y++) turbine.add(new Place(9, y, 3, with(create("shaft").defaultBlockState(), "axis", "y")));
        turbine.add(new Place(9, 3, 3, with(create("gearbox").defaultBlockState(), "axis", "z")));
        turbine.add(new Place(8, 3, 3, with(create("shaft").defaultBlockState(), "axis", "x")));
        turbine.add(new Place(7, 3, 3, with(create("cogwheel").defaultBlockState(), "axis", "x")));
        turbine.add(new Place(7, 3, 2, with(create("cogwheel").defaultBlockState(), "axis", "x")));
        BlockState radiator = ModBlocks.RADIATOR.get().defaultBlockState();
        for (int z = 0; z <= 2; z++) {
            turbine.add(new Place(9, 9, z, radiator));                           // condenser bank
            turbine.add(new Place(8, 9, z, with(create("encased_fan").defaultBlockState(), "facing", "east")));
            turbine.add(new Place(7, 9, z, with(create("creative_motor").defaultBlockState(), "facing", "east")));
        }
        for (int z = 0; z <= 3; z++) turbine.add(new Place(9, 10, z, pipe));     // exhaust header at Y10
        for (int y = 2; y <= 10; y++) turbine.add(new Place(10, y, 3, pipe));    // east column down to the floor run
        turbine.add(new Place(9, 2, 3, pipe));                                   // floor run to the second pump
        turbine.add(new Place(8, 2, 3, pipe));
        turbine.add(new Place(7, 2, 3, with(create("mechanical_pump").defaultBlockState(), "facing", "west")));
        turbine.add(new Place(6, 2, 3, pipe));                                   // floor run, pump → west column
        turbine.add(new Place(5, 2, 3, pipe));
        turbine.add(new Place(5, 2, 2, pipe));                                   // west column (x=5) up beside the tanks
        turbine.add(new Place(5, 3, 2, pipe));
        steps.add(new Step("turbine", 8, turbine));
        return steps;
    }

    private static BlockState rbmkNozzle(ReactorPortKind mode) {
        return ModBlocks.RBMK_NOZZLE.get().defaultBlockState().setValue(ReactorPortBlock.MODE, mode);
    }

    /** The RBMK core plan — a shielded graphite stack with fuel and rod channels and one nozzle per port role. */
    private static List<Step> rbmkSteps() {
        BlockState shield = ModBlocks.RBMK_SHIELD.get().defaultBlockState();
        BlockState graphite = ModBlocks.RBMK_GRAPHITE.get().defaultBlockState();
        BlockState fuel = ModBlocks.RBMK_FUEL_CHANNEL.get().defaultBlockState();
        BlockState rod = ModBlocks.RBMK_ROD_CHANNEL.get().defaultBlockState();
        BlockState cap = ModBlocks.RBMK_CAP.get().defaultBlockState();
        BlockState drive = ModBlocks.CONTROL_ROD.get().defaultBlockState();
        int[][] plus = {{2, 2}, {1, 2}, {3, 2}, {2, 1}, {2, 3}};
        int[][] corners = {{1, 1}, {3, 1}, {1, 3}, {3, 3}};
        List<Step> steps = new ArrayList<>();

        List<Place> floor = new ArrayList<>();
        for (int x = 0; x <= 4; x++) for (int z = 0; z <= 4; z++)
            floor.add(new Place(x, 0, z, x == 2 && z == 2 ? rbmkNozzle(ReactorPortKind.WASTE) : shield));
        // RBMK steps reuse index as a height. The floor's 0 puts its effects at o.y + 1.0 in
        // rbmkEffects, and the walls' 2 puts them mid-height.
        steps.add(new Step("rbmk_floor", 0, floor));

        for (int y = 1; y <= 4; y++) {      // the graphite stack
            List<Place> layer = new ArrayList<>();
            for (int x = 1; x <= 3; x++) for (int z = 1; z <= 3; z++) layer.add(new Place(x, y, z, graphite));
            steps.add(new Step("rbmk_stack", y, layer));
        }

        List<Place> channels = new ArrayList<>();   // fuel channels in a plus, rod channels in the corners
        for (int y = 1; y <= 4; y++) {
            for (int[] c : plus) channels.add(new Place(c[0], y, c[1], fuel));
            for (int[] c : corners) channels.add(new Place(c[0], y, c[1], rod));
        }
        steps.add(new Step("rbmk_channels", 4, channels));

        Map<Long, Place> walls = new LinkedHashMap<>();     // the shield walls, console and the port quartet
        for (int y = 1; y <= 4; y++) for (int x = 0; x <= 4; x++) for (int z = 0; z <= 4; z++)
            if (x == 0 || x == 4 || z == 0 || z == 4) walls.put(key(x, y, z), new Place(x, y, z, shield));
        // The console sits at (1, 2, 4), the same offset tick() probes as controllerPos. Moving it
        // means changing that lookup too.
        walls.put(key(1, 2, 4), new Place(1, 2, 4,
                ModBlocks.RBMK_CONSOLE.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH)));
        walls.put(key(4, 3, 1), new Place(4, 3, 1, rbmkNozzle(ReactorPortKind.HOT_LEG)));   // hot: to the tanks
        walls.put(key(4, 3, 2), new Place(4, 3, 2, rbmkNozzle(ReactorPortKind.COLD_LEG)));  // cold: from the cooler
        // Unlike the steam core, the RBMK fuel and relief nozzles sit in the west wall, because
        // its roof is taken by caps and rod drives.
        walls.put(key(0, 4, 3), new Place(0, 4, 3, rbmkNozzle(ReactorPortKind.FUEL)));      // fuel feed (west)
        walls.put(key(0, 4, 1), new Place(0, 4, 1, rbmkNozzle(ReactorPortKind.RELIEF)));    // pressure relief (west)
        steps.add(new Step("rbmk_walls", 2, new ArrayList<>(walls.values())));

        List<Place> roof = new ArrayList<>();
        for (int x = 0; x <= 4; x++) for (int z = 0; z <= 4; z++)
            if (x == 0 || x == 4 || z == 0 || z == 4) roof.add(new Place(x, 5, z, shield));
        // Caps over the plus-shaped fuel channels. The corner roof positions are filled by the
        // separate drives step that follows, which plays the rod motor sound.
        for (int[] c : plus) roof.add(new Place(c[0], 5, c[1], cap));
        steps.add(new Step("rbmk_roof", 5, roof));
        List<Place> drives = new ArrayList<>();
        for (int[] c : corners) drives.add(new Place(c[0], 5, c[1], drive));
        steps.add(new Step("rbmk_drives", 5, drives));
        return steps;
    }

    /**
     * Packs build-local coordinates into one map key: x in bits 40 and up, y in bits 20 to 39, z
     * in the low bits. For example, key(1, 2, 4) = (1 << 40) ^ (2 << 20) ^ 4. Every plan
     * coordinate lies between 0 and 10, so the three fields never overlap.
     */
    private static long key(int x, int y, int z) {
        return ((long) x << 40) ^ ((long) y << 20) ^ z;
    }

    public static void onServerTick(ServerTickEvent.Post ev) {
        if (JOBS.isEmpty()) return;
        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job j = it.next();
            // Removing through the iterator is required here: tick() finishes jobs while the list
            // is being walked. A job of a world that has since closed is dropped once another
            // server ticks.
            if (j.level.getServer() != ev.getServer() || tick(j)) it.remove();
        }
    }

    /** A status line on the action bar of the job's player, if they are online. */
    private static void message(Job j, String key, Object... args) {
        if (j.player == null) return;
        ServerPlayer p = j.level.getServer().getPlayerList().getPlayer(j.player);
        // true sends the message to the action bar instead of chat. A player who is offline or
        // unknown simply gets nothing, and the build goes on.
        if (p != null) p.displayClientMessage(Component.translatable(key, args), true);
    }

    /** One server tick of a job. Returns {@code true} when finished. */
    private static boolean tick(Job j) {
        ServerLevel lvl = j.level;
        BlockPos o = j.origin;
        // Timeline of one job: ticks 1 to 30 draw the blueprint, tick 31 clears the volume, ticks
        // 32 to 39 count down waitTicks, and steps are then laid on the following multiples of 9
        // (45, 54, ...).
        j.tick++;

        // ── Phase 1: blueprint sweep ──
        if (j.tick <= 30) {
            if (j.tick == 1) {
                lvl.playSound(null, o, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.2f, 1.2f);
                message(j, "item.goingnuclear.reactor_creator.blueprint");
            }
            DustParticleOptions ink = j.rbmk ? ORANGE : BLUE;
            // The core frame is redrawn every 2 ticks and the larger plant frame every 4, so each
            // of them is drawn 15 and 7 times over the 30 ticks.
            if (j.tick % 2 == 0) frame(lvl, o, 0, 0, 0, 4, 5, 4, ink);            // the 5×5×6 core volume
            if (j.tick % 4 == 0) frame(lvl, o, 5, 0, -1, 10, 9, 3, ink);          // the exchanger and turbine hall
            return false;
        }
        // ── Phase 2: clearance — everything standing in the build volume gives way ──
        if (!j.cleared) {
            // Clears x from -1 to 11, y from 0 to 10 and z from -1 to 5 relative to the origin: 13
            // × 11 × 7 = 1001 positions. This spans both blueprint frames, so nothing already
            // standing blocks a placement. It runs once, guarded by cleared.
            for (int x = -1; x <= 11; x++) for (int y = 0; y <= 10; y++) for (int z = -1; z <= 5; z++) {
                BlockPos p = o.offset(x, y, z);
                if (!lvl.getBlockState(p).isAir()) {
                    lvl.sendParticles(ParticleTypes.POOF, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                            2, 0.2, 0.2, 0.2, 0.02);
                    // UPDATE_ALL notifies neighbours and sends the change to clients.
                    lvl.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
            lvl.playSound(null, o.offset(2, 2, 2), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.6f, 1.6f);
            j.cleared = true;
            // Clearance happens on tick 31. These 8 ticks cover ticks 32 to 39, before any step
            // may be laid.
            j.waitTicks = 8;       // a breath between the clearance and the first laid block
            return false;
        }
        if (j.waitTicks > 0) {
            j.waitTicks--;
            return false;
        }
        // ── Phase 3: lay the steps (one every 9 ticks) ──
        if (j.stepIndex < j.steps.size()) {
            // Steps keep to global tick multiples of 9, so the gap after the wait can be shorter
            // than 9 ticks. The first step lands on tick 45.
            if (j.tick % 9 != 0) return false;
            Step st = j.steps.get(j.stepIndex++);
            for (Place p : st.blocks()) {
                BlockPos pos = o.offset(p.x(), p.y(), p.z());
                lvl.setBlock(pos, p.state(), Block.UPDATE_ALL);
                lvl.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        3, 0.35, 0.35, 0.35, 0.1);
            }
            // Fix up any pipes just laid — Create's FluidPipeBlock connects by re-evaluating its state from
            // neighbors, and setBlock alone leaves the block in its default state.
            for (Place p : st.blocks()) {
                BlockPos pos = o.offset(p.x(), p.y(), p.z());
                BlockState now = lvl.getBlockState(pos);
                if (now.getBlock() instanceof FluidPipeBlock pb)
                    lvl.setBlock(pos, pb.updateBlockState(now, Direction.UP, null, lvl, pos), Block.UPDATE_ALL);
            }
            if (st.key().startsWith("rbmk")) {
                rbmkEffects(lvl, o, st);    // the RBMK steps have their own effects
            } else {
                // Maps the step to a plant-local height. Layers 1 to 6 give Y0 to Y5, and the
                // exchanger (7) and turbine (8) both give Y3.
                int y = st.index() <= 6 ? st.index() - 1 : 3;        // plant-local layer (exchanger/turbine at Y3)
                // 24 points spaced PI/12 (15°) apart on a 2.6-block radius around the core centre
                // (2.5, 2.5).
                for (int i = 0; i < 24; i++) {                       // end-rod ring around the step
                    double a = i * Math.PI / 12.0;
                    lvl.sendParticles(ParticleTypes.END_ROD,
                            o.getX() + 2.5 + Math.cos(a) * 2.6, o.getY() + y + 1.05, o.getZ() + 2.5 + Math.sin(a) * 2.6,
                            1, 0.0, 0.02, 0.0, 0.0);
                }
                // Pitch rises with the step: layer 1 plays at 0.86, layer 6 at 1.16 and the
                // turbine step at 1.28.
                lvl.playSound(null, o.offset(2, y, 2), SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1.0f, 0.8f + 0.06f * st.index());
                lvl.playSound(null, o.offset(2, y, 2), SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS, 0.5f, 1.4f);
            }
            message(j, "item.goingnuclear.reactor_creator.step." + st.key(), st.index());
            return false;
        }
        // ── Phase 4: start-up ──
        // Set the creative motors driving the fans to 256.
        for (int z = 0; z <= 2; z++) {
            if (lvl.getBlockEntity(o.offset(7, 9, z)) instanceof SmartBlockEntity m) {
                var sv = m.getBehaviour(ScrollValueBehaviour.TYPE);
                if (sv != null) sv.setValue(256);
            }
        }
        BlockPos controllerPos = o.offset(1, 2, 4);
        // If no controller block entity is found at this position, the scan wait is skipped and
        // the job finishes in the same tick, without fuel or water.
        if (lvl.getBlockEntity(controllerPos) instanceof ReactorControllerBlockEntity c) {
            c.requestScan();
            // scanTicks counts only the ticks spent waiting here, not the job's total ticks.
            j.scanTicks++;
            // Give the controller up to 400 ticks to accept the structure before finishing anyway.
            if (!c.isAssembled() && j.scanTicks < 400) return false;
            if (c.isAssembled()) {
                // Everything from here to the return runs at most once, because the job ends on
                // this tick.
                c.coldBuffer.fill(new FluidStack(Fluids.WATER, 6000), IFluidHandler.FluidAction.EXECUTE);
                c.fuel.fill(new FluidStack(ModFluids.ENRICHED_URANYL_NITRATE.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
                // Reports the same 4000 that was just filled into c.fuel. Keep the two amounts
                // equal.
                c.onFuelAdded(4000, 4f);
                if (j.hot) {                        // start with the plant already running
                    // The vessel is filled before startHot is called at HOT_START_POWER.
                    c.fillVessel();
                    c.startHot(HOT_START_POWER);
                }
                c.setChanged();
            }
        }
        // Prime the heat exchanger tank with steam.
        IFluidHandler tankH = lvl.getCapability(Capabilities.FluidHandler.BLOCK, o.offset(5, 3, 0), null);
        if (tankH != null) {
            tankH.fill(new FluidStack(ModFluids.STEAM.get(), 24_000), IFluidHandler.FluidAction.EXECUTE);
        }
        // Prime each turbine block with steam through its bottom face.
        for (int z = 0; z <= 2; z++) {
            // The turbines sit at x = 9, y = 7, z from 0 to 2, and are filled through the down
            // face the supply pipe meets. A turbine that exposes no handler on that face is
            // skipped.
            IFluidHandler h = lvl.getCapability(Capabilities.FluidHandler.BLOCK, o.offset(9, 7, z), Direction.DOWN);
            if (h != null) h.fill(new FluidStack(ModFluids.STEAM.get(), 4_000), IFluidHandler.FluidAction.EXECUTE);
        }
        // Finale: a flash, a ring of sparks and two sounds.
        lvl.sendParticles(ParticleTypes.FLASH, o.getX() + 2.5, o.getY() + 3.0, o.getZ() + 2.5, 1, 0.0, 0.0, 0.0, 0.0);
        // 48 points spaced PI/24 (7.5°) apart on a 3.2-block radius, wider than the step rings.
        for (int i = 0; i < 48; i++) {
            double a = i * Math.PI / 24.0;
            lvl.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    o.getX() + 2.5 + Math.cos(a) * 3.2, o.getY() + 3.0, o.getZ() + 2.5 + Math.sin(a) * 3.2,
                    2, 0.05, 0.4, 0.05, 0.3);
        }
        lvl.playSound(null, o.offset(2, 3, 2), SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.5f, 1.0f);
        lvl.playSound(null, o.offset(2, 3, 2), SoundEvents.FIREWORK_ROCKET_TWINKLE, SoundSource.BLOCKS, 1.2f, 0.7f);
        message(j, j.hot ? "item.goingnuclear.reactor_creator.built_hot" : "item.goingnuclear.reactor_creator.built");
        // Returning true removes the job in onServerTick.
        return true;
    }

    /**
     * Per-step effects for the RBMK build: each step gets its own particles and sound, and the final drives step
     * plays the rod motor.
     */
    private static void rbmkEffects(ServerLevel lvl, BlockPos o, Step st) {
        double cx = o.getX() + 2.5, cz = o.getZ() + 2.5;
        // The step index acts as a height. Stack layers 1 to 4 puff at their own level, and the
        // floor (0) puffs one block above the origin.
        double y = o.getY() + st.index() + 1.0;
        switch (st.key()) {
            case "rbmk_stack" -> {
                lvl.sendParticles(ParticleTypes.LARGE_SMOKE, cx, y, cz, 18, 1.2, 0.2, 1.2, 0.01);
                lvl.playSound(null, o.offset(2, st.index(), 2), SoundEvents.DEEPSLATE_BRICKS_PLACE, SoundSource.BLOCKS,
                        1.0f, 0.7f + 0.08f * st.index());
            }
            case "rbmk_channels" -> {
                for (int dy = 1; dy <= 4; dy++)
                    lvl.sendParticles(ParticleTypes.ELECTRIC_SPARK, cx, o.getY() + dy + 0.5, cz, 10, 1.1, 0.4, 1.1, 0.15);
                lvl.playSound(null, o.offset(2, 3, 2), SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 1.2f, 0.6f);
            }
            case "rbmk_walls", "rbmk_floor" -> {
                lvl.sendParticles(ParticleTypes.POOF, cx, y, cz, 24, 2.4, 0.6, 2.4, 0.01);
                lvl.playSound(null, o.offset(2, st.index(), 2), SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 1.4f, 0.55f);
            }
            case "rbmk_roof" -> {
                for (int i = 0; i < 24; i++) {
                    double a = i * Math.PI / 12.0;
                    lvl.sendParticles(ORANGE, cx + Math.cos(a) * 2.6, y + 0.05, cz + Math.sin(a) * 2.6, 1, 0.0, 0.02, 0.0, 0.0);
                }
                lvl.playSound(null, o.offset(2, 5, 2), SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS, 0.7f, 0.8f);
            }
            // The only step key not matched above is rbmk_drives, the last RBMK step.
            default -> lvl.playSound(null, o.offset(2, 5, 2), ModSounds.ROD_MOTOR.get(), SoundSource.BLOCKS, 1.2f, 0.7f);
        }
    }

    /** A colored particle outline of the box spanned by two corners (build-local coords). */
    private static void frame(ServerLevel lvl, BlockPos o, int x0, int y0, int z0, int x1, int y1, int z1,
                              DustParticleOptions ink) {
        // 13 samples per edge (t = 0 to 1 in twelfths). Each pass sends one particle on all 12
        // edges of the box: 4 running along each axis.
        for (int i = 0; i <= 12; i++) {     // 4 edges per axis
            double t = i / 12.0;
            // The + 1 makes the outline enclose the far block fully, since block coordinates name
            // a block's minimum corner. For example, x0 = 0 and x1 = 4 draw from 0 to 5.
            double x = o.getX() + x0 + (x1 - x0 + 1) * t, y = o.getY() + y0 + (y1 - y0 + 1) * t, z = o.getZ() + z0 + (z1 - z0 + 1) * t;
            for (int cy : new int[]{y0, y1 + 1}) for (int cz : new int[]{z0, z1 + 1})
                lvl.sendParticles(ink, x, o.getY() + cy, o.getZ() + cz, 1, 0.0, 0.0, 0.0, 0.0);
            for (int cx : new int[]{x0, x1 + 1}) for (int cz : new int[]{z0, z1 + 1})
                lvl.sendParticles(ink, o.getX() + cx, y, o.getZ() + cz, 1, 0.0, 0.0, 0.0, 0.0);
            for (int cx : new int[]{x0, x1 + 1}) for (int cy : new int[]{y0, y1 + 1})
                lvl.sendParticles(ink, o.getX() + cx, o.getY() + cy, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
