/*
 * Scripts Ponder tutorial scenes that walk through building and running the reactor, the steam
 * loop, the RBMK and the fuel cycle from ore to deep repository. Private helpers build block
 * selections for a fixed 7-wide core layout: a plus of five fuel columns around x=3, z=3, four
 * diagonal corner columns, two wall pairs and a roof. They also write fuel-channel block states
 * and control-rod-drive NBT. Each public scene method wraps its SceneBuilder, sets title and base
 * plate, then reveals sections and calls note, which both shows text and advances the timeline.
 * The scene steps therefore play strictly in source order.
 */
package com.example.goingnuclear.ponder;

import com.example.goingnuclear.fuelcycle.RepositoryVaultBlock;
import com.example.goingnuclear.fuelcycle.WasteCanisterBlock;
import com.example.goingnuclear.reactor.ControlRodDriveBlockEntity;
import com.example.goingnuclear.reactor.FuelChannelBlock;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.registry.ModBlocks;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Ponder scenes for the reactor, the steam loop and the fuel cycle.
 */
public class GoingNuclearScenes {

    // ------------------------------------------------------------------ helpers

    private static void note(CreateSceneBuilder scene, int ticks, Vec3 at, String text) {
        // The text stays up for the given ticks and gets a keyframe, so the timeline scrubber can
        // jump straight to this step.
        scene.overlay().showText(ticks)
            .attachKeyFrame()
            .text(text)
            .pointAt(at)
            .placeNearTarget();
        // Blocking here for the text duration plus 10 ticks is what makes notes play one after
        // another. note(scene, 60, ...) advances the timeline by 70 ticks, and two notes in a row
        // take 140.
        scene.idle(ticks + 10);
    }

    private static Selection at(SceneBuildingUtil util, int x, int y, int z) {
        // A one-block selection, used for single parts revealed on their own and for subtracting
        // them from larger sections.
        return util.select().position(x, y, z);
    }

    private static Vec3 face(SceneBuildingUtil util, int x, int y, int z, Direction d) {
        // Points at the given face of the block, not its centre, so arrows and control hints land
        // on a visible surface rather than inside neighbouring blocks.
        return util.vector().blockSurface(util.grid().at(x, y, z), d);
    }

    private static ItemStack create(String path) {
        // Looks the item up by path in the "create" namespace, used for icons such as
        // redstone_link. ITEM is a defaulted registry, so an unknown path yields its default entry
        // rather than null.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", path)));
    }

    /** The five fuel columns, laid out as a plus. */
    private static final int[][] PLUS = {{3, 3}, {2, 3}, {4, 3}, {3, 2}, {3, 4}};

    /**
     * Unions the five plus columns from y0 to y1 inclusive, so a span of n layers covers 5n
     * blocks. plus(util, 6, 6) is the five drive positions on the roof, and plus(util, 2, 4) is
     * the 15 fuel channels.
     */
    private static Selection plus(SceneBuildingUtil util, int y0, int y1) {
        Selection s = util.select().position(3, y0, 3);
        for (int[] c : PLUS) {
            // Each add returns the combined selection, which the loop keeps for the next column.
            s = s.add(util.select().fromTo(c[0], y0, c[1], c[0], y1, c[1]));
        }
        return s;
    }

    /**
     * The four diagonal columns at (2,2), (4,2), (2,4) and (4,4), between the plus arms. They hold
     * graphite at y2..3 in the water reactor, rod channels at y2..5 in the RBMK and the RBMK
     * drives at y6.
     */
    private static Selection corners(SceneBuildingUtil util, int y0, int y1) {
        return util.select().fromTo(2, y0, 2, 2, y1, 2)
            .add(util.select().fromTo(4, y0, 2, 4, y1, 2))
            .add(util.select().fromTo(2, y0, 4, 2, y1, 4))
            .add(util.select().fromTo(4, y0, 4, 4, y1, 4));
    }

    /**
     * The north wall (z=5) and west wall (x=1) at y2..5, shown before the core so the inside stays
     * visible while it is filled. The west part stops at z=4 because the corner column at z=5 is
     * already in the first box.
     */
    private static Selection backWalls(SceneBuildingUtil util) {
        return util.select().fromTo(1, 2, 5, 5, 5, 5)
            .add(util.select().fromTo(1, 2, 1, 1, 5, 4));
    }

    /**
     * The south wall (z=1) and east wall (x=5), starting at x=2 because the corner (1,*,1) belongs
     * to the back walls. The two nozzle blocks at (5,4,2) and (5,4,3) are cut out because the
     * scenes reveal them on their own before the walls close.
     */
    private static Selection frontWalls(SceneBuildingUtil util) {
        return util.select().fromTo(2, 2, 1, 5, 5, 1)
            .add(util.select().fromTo(5, 2, 2, 5, 5, 4))
            .substract(at(util, 5, 4, 2))
            .substract(at(util, 5, 4, 3));
    }

    /**
     * The 5x5 layer at y6 minus the five drive positions and the two roof nozzles at (2,6,2) and
     * (4,6,4). Those seven blocks are revealed separately after it.
     */
    private static Selection roof(SceneBuildingUtil util) {
        return util.select().fromTo(1, 6, 1, 5, 6, 5)
            .substract(plus(util, 6, 6))
            .substract(at(util, 2, 6, 2))
            .substract(at(util, 4, 6, 4));
    }

    /**
     * Replaces all 15 fuel channel blocks (the plus at y2..4) with one state. glow must be a value
     * the GLOW property allows, or setValue throws IllegalArgumentException.
     */
    private static void fuel(CreateSceneBuilder scene, SceneBuildingUtil util, boolean on, int glow) {
        BlockState s = ModBlocks.FUEL_CHANNEL.get().defaultBlockState()
            .setValue(FuelChannelBlock.FUELED, on)
            .setValue(FuelChannelBlock.GLOW, glow);
        for (int[] c : PLUS) {
            // The y range 2..4 matches the plus(util, 2, 4) section shown in the reactor scene.
            for (int y = 2; y <= 4; y++) {
                scene.world().setBlock(util.grid().at(c[0], y, c[1]), s, false);
            }
        }
    }

    private static void rods(CreateSceneBuilder scene, SceneBuildingUtil util, float tgt, boolean scram) {
        // Writes the same NBT into every ControlRodDriveBlockEntity among the five roof positions.
        // In the scenes, Target 1.0 is shown as rods fully in and 0.0 as pulled out.
        scene.world().modifyBlockEntityNBT(plus(util, 6, 6), ControlRodDriveBlockEntity.class, tag -> {
            // Depth is 4 in every call, so only Target and Scram vary between scenes.
            tag.putInt("Depth", 4);
            tag.putFloat("Target", tgt);
            tag.putBoolean("Scram", scram);
        });
    }

    // ------------------------------------------------------------------ scenes

    /** Builds the reactor step by step. */
    public static void reactor(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("reactor", "Building the Reactor");
        // A 7x7 base plate at offset 0, matching the 1..5 core with one block of margin on each
        // side.
        scene.configureBasePlate(0, 0, 7);
        builder.scaleSceneView(0.9f);
        scene.showBasePlate();
        scene.idle(10);

        // floor
        scene.world().showSection(util.select().fromTo(1, 1, 1, 5, 1, 5), Direction.DOWN);
        scene.idle(10);
        // The floor is revealed first, so this arrow lands on the top face of its centre block,
        // which nothing covers yet.
        note(scene, 60, face(util, 3, 1, 3, Direction.UP),
            "The floor is a 5x5 of Reactor Casing; the nozzle in the middle drains waste.");

        // Only the two back walls go up here; the front walls come last so the fuel, graphite and
        // nozzles stay in view while they are placed.
        scene.world().showSection(backWalls(util), Direction.DOWN);
        scene.idle(10);
        note(scene, 60, util.vector().centerOf(1, 5, 5),
            "Edges and corners must be Reactor Casing.");

        // Reveals the 15 fuel channels of plus(util, 2, 4).
        scene.world().showSection(plus(util, 2, 4), Direction.DOWN);
        scene.idle(10);
        // The outline lasts 70 ticks, exactly the 60 + 10 that the following note blocks, so it
        // vanishes as the next step starts.
        scene.overlay().showOutline(PonderPalette.GREEN, "fuel", plus(util, 2, 4), 70);
        note(scene, 60, util.vector().centerOf(3, 4, 3),
            "Fuel Channels stand in columns: each column is one fuel assembly.");

        // corners(util, 2, 3) reveals the eight graphite blocks, two per corner column.
        scene.world().showSection(corners(util, 2, 3), Direction.DOWN);
        scene.idle(10);
        note(scene, 60, util.vector().centerOf(4, 3, 4),
            "Graphite in the corners slows the neutrons down.");

        // the eastern wall: hot leg, cold leg
        scene.world().showSection(at(util, 5, 4, 2), Direction.WEST);
        scene.idle(10);
        // The right-click hint is shown on the nozzle's east face for 40 ticks, while the 70-tick
        // note beside it keeps running.
        scene.overlay().showControls(face(util, 5, 4, 2, Direction.EAST), Pointing.LEFT, 40).rightClick();
        note(scene, 60, face(util, 5, 4, 2, Direction.EAST),
            "A nozzle set to Hot Leg lets the steam out.");
        // Revealed separately because frontWalls leaves out both nozzle blocks.
        scene.world().showSection(at(util, 5, 4, 3), Direction.WEST);
        scene.idle(10);
        note(scene, 60, face(util, 5, 4, 3, Direction.EAST),
            "A nozzle set to Cold Leg takes water in.");

        // the roof: fuel nozzle and relief nozzle
        scene.world().showSection(roof(util), Direction.DOWN);
        scene.idle(10);
        // The roof nozzles come in after roof(), which cut them out, so each appears with its own
        // note.
        scene.world().showSection(at(util, 2, 6, 2), Direction.DOWN);
        scene.idle(10);
        note(scene, 60, face(util, 2, 6, 2, Direction.UP),
            "On the roof: a Fuel nozzle for the enriched fuel.");
        scene.world().showSection(at(util, 4, 6, 4), Direction.DOWN);
        scene.idle(10);
        note(scene, 60, face(util, 4, 6, 4, Direction.UP),
            "And a Relief nozzle that vents steam when the pressure is too high.");

        // one drive above every fuel column
        rods(scene, util, 1.0f, false);
        // The rods call just before this has already set the drives' NBT, so they appear with
        // their rods fully in.
        scene.world().showSection(plus(util, 6, 6), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showOutline(PonderPalette.GREEN, "drives", plus(util, 6, 6), 70);
        note(scene, 60, face(util, 3, 6, 3, Direction.UP),
            "One Control Rod Drive above every fuel column.");

        // closing walls: the controller and the glass
        scene.world().showSection(frontWalls(util), Direction.SOUTH);
        scene.idle(15);
        // Both notes point at north faces of the z=1 wall: the controller at (2,3,1) and glass at
        // (3,4,1).
        note(scene, 60, face(util, 2, 3, 1, Direction.NORTH),
            "One Reactor Controller per reactor, in a wall.");
        note(scene, 50, face(util, 3, 4, 1, Direction.NORTH),
            "Reactor Glass lets you look inside.");

        // fuel and glow visible from the outside
        fuel(scene, util, true, 2);
        // The success effect plays on the controller position right after the fuel blocks were
        // switched to fueled with glow 2.
        scene.effects().indicateSuccess(util.grid().at(2, 3, 1));
        scene.idle(10);
        note(scene, 70, face(util, 3, 3, 1, Direction.NORTH),
            "With fuel inside the core glows blue: the reactor is ready.");
    }

    /**
     * Shows rod control with the whole reactor already built: rods in, pulled out, scrammed. The
     * last step removes one drive, then puts it back so the scene ends on a complete reactor.
     */
    public static void controlRods(SceneBuilder bld, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(bld);
        scene.title("control_rods", "Control Rods");
        scene.configureBasePlate(0, 0, 7);
        bld.scaleSceneView(0.8f);
        scene.showBasePlate();

        // five drives above the fuel columns, rods all the way in
        rods(scene, util, 1.0f, false);
        // Reveals the full 5x6x5 structure in one step, drives included, after the NBT was set to
        // fully in.
        scene.world().showSection(util.select().fromTo(1, 1, 1, 5, 6, 5), Direction.DOWN);
        scene.idle(20);
        note(scene, 60, face(util, 3, 6, 3, Direction.UP),
            "Each drive holds a rod over its fuel column.");

        // pull them up: the desk slider runs them all together
        rods(scene, util, 0.0f, false);
        // Waits 30 ticks after setting every drive to target 0 before the next note.
        scene.idle(30);
        // These two notes point into empty space above the roof, at y8 and y7, away from the
        // drives.
        note(scene, 60, util.vector().centerOf(3, 8, 3),
            "Pull the slider at the Control Desk: all rods rise together.");
        note(scene, 60, util.vector().centerOf(3, 7, 3),
            "Rods out means more power, rods in means less.");
        note(scene, 60, face(util, 4, 6, 3, Direction.UP),
            "The lamp on each motor shows how far the rods are in.");

        // scram: everything drops at once
        rods(scene, util, 1.0f, true);
        scene.idle(20);
        // The red outline covers only the five drives at y6, for 60 ticks.
        scene.overlay().showOutline(PonderPalette.RED, "scram", plus(util, 6, 6), 60);
        note(scene, 60, face(util, 3, 6, 3, Direction.UP),
            "SCRAM drops every rod at once.");

        // missing drive: the reactor refuses to assemble
        scene.world().hideSection(at(util, 3, 6, 2), Direction.UP);
        scene.idle(15);
        // Outlines that whole column, y2 to the missing drive at y6, so the fuel left without a
        // drive is marked.
        scene.overlay().showOutline(PonderPalette.RED, "missing",
            util.select().fromTo(3, 2, 2, 3, 6, 2), 70);
        note(scene, 60, face(util, 3, 6, 2, Direction.UP),
            "A column without a drive: the reactor will not start.");
        // Shows the drive again so the scene ends with all five in place.
        scene.world().showSection(at(util, 3, 6, 2), Direction.DOWN);
        scene.idle(10);
    }

    public static void reactorNozzle(SceneBuilder bld, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(bld);
        scene.title("reactor_nozzle", "The Reactor Nozzle");
        scene.configureBasePlate(0, 0, 7);
        scene.showBasePlate();
        scene.idle(5);

        // the five nozzle modes: right-click cycles them
        scene.world().showSection(util.select().fromTo(1, 1, 2, 5, 3, 2), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showControls(face(util, 1, 2, 2, Direction.NORTH), Pointing.DOWN, 50).rightClick();
        note(scene, 60, face(util, 1, 2, 2, Direction.NORTH),
            "Right-click a nozzle to change its mode.");

        // A second row at z=1 holds one nozzle per mode, x=1 to x=5. The five notes below walk
        // along it, 60 ticks each.
        scene.world().showSection(util.select().fromTo(1, 2, 1, 5, 2, 1), Direction.SOUTH);
        scene.idle(10);
        note(scene, 50, face(util, 1, 2, 1, Direction.UP), "Hot Leg: steam out.");
        note(scene, 50, face(util, 2, 2, 1, Direction.UP), "Cold Leg: water in.");
        note(scene, 50, face(util, 3, 2, 1, Direction.UP), "Fuel: enriched fuel in.");
        note(scene, 50, face(util, 4, 2, 1, Direction.UP), "Waste: spent fuel out.");
        note(scene, 50, face(util, 5, 2, 1, Direction.UP),
            "Relief: vents steam when the pressure is too high.");
    }

    public static void steamLoop(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("steam_loop", "From Steam to Rotation");
        // A 14-wide plate with a 0.65 zoom makes room for the reactor, tank, pipe run and turbine
        // side by side.
        scene.configureBasePlate(0, 0, 14);
        builder.scaleSceneView(0.65f);
        scene.showBasePlate();
        scene.idle(5);

        // steam from the hot leg into the lead tank
        rods(scene, util, 0.5f, false);
        // Rods were set to target 0.5 just before, so the reactor appears with rods half in while
        // it makes steam.
        scene.world().showSection(util.select().fromTo(1, 1, 1, 5, 6, 5), Direction.DOWN);
        scene.idle(15);
        note(scene, 60, face(util, 5, 4, 2, Direction.EAST),
            "The reactor boils its own water: steam leaves the Hot Leg.");

        // The lead tank column at x=6, z=2, y1..4 stands against the hot-leg nozzle at (5,4,2).
        scene.world().showSection(util.select().fromTo(6, 1, 2, 6, 4, 2), Direction.DOWN);
        scene.idle(10);
        note(scene, 60, face(util, 6, 4, 2, Direction.UP),
            "The Lead Tank next to it stores the steam.");

        // through the pipe and the pump, into the turbine casing
        scene.world().showSection(util.select().fromTo(7, 4, 2, 11, 4, 2), Direction.DOWN);
        scene.idle(10);
        // The OUTPUT-coloured line traces the steam path from the tank centre to the turbine at
        // x=11 for 70 ticks.
        scene.overlay().showBigLine(PonderPalette.OUTPUT,
            util.vector().centerOf(6, 4, 2), util.vector().centerOf(11, 4, 2), 70);
        note(scene, 60, util.vector().centerOf(7, 4, 2),
            "A pump pushes it through Lead Pipes to the turbine.");

        // The turbine region spans x10..12, y5..7 and z0..4, above the end of the pipe.
        scene.world().showSection(util.select().fromTo(10, 5, 0, 12, 7, 4), Direction.DOWN);
        scene.idle(10);
        // Spins only the shaft row at y6, x=11, z0..4, at 64 speed.
        scene.world().setKineticSpeed(util.select().fromTo(11, 6, 0, 11, 6, 4), 64);
        note(scene, 60, util.vector().centerOf(11, 6, 2),
            "The turbine turns steam into rotation.");

        // water back to the cold leg, a second pump to lift it
        scene.world().showSection(util.select().fromTo(6, 5, 3, 11, 8, 3)
            .add(at(util, 11, 8, 2)).add(at(util, 6, 4, 3)), Direction.DOWN);
        scene.idle(10);
        // Two INPUT-coloured lines trace the return water: along y8 from x=11 back to x=6, then
        // down to (6,4,3) beside the cold leg at (5,4,3).
        scene.overlay().showBigLine(PonderPalette.INPUT,
            util.vector().centerOf(11, 8, 3), util.vector().centerOf(6, 8, 3), 70);
        scene.overlay().showBigLine(PonderPalette.INPUT,
            util.vector().centerOf(6, 8, 3), util.vector().centerOf(6, 4, 3), 70);
        note(scene, 60, util.vector().centerOf(8, 8, 3),
            "Water comes out on top; a second pump brings it back to the Cold Leg.");

        // The scene ends on this note with no new blocks, pointing at the top of the tank.
        note(scene, 60, face(util, 6, 4, 2, Direction.UP),
            "If the steam has nowhere to go, the reactor heats up and scrams.");
    }

    public static void steamTurbine(SceneBuilder bld, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(bld);
        scene.title("steam_turbine", "The Steam Turbine");
        scene.configureBasePlate(0, 0, 7);
        scene.showBasePlate();
        scene.idle(5);

        // the 3x3 casing sits in a single block: it needs free space around it
        scene.world().showSection(util.select().fromTo(2, 2, 2, 4, 4, 2), Direction.DOWN);
        scene.idle(15);
        note(scene, 60, util.vector().centerOf(3, 3, 2),
            "The turbine looks 3x3 but sits in one block; it needs the space around it.");
        // The pipe below at (3,1,2) rises from under the plate; the one above at (3,5,2) drops in
        // after it.
        scene.world().showSection(at(util, 3, 1, 2), Direction.UP);
        scene.idle(10);
        note(scene, 60, util.vector().centerOf(3, 1, 2),
            "Pipe steam into the bottom or the sides of the casing.");
        scene.world().showSection(at(util, 3, 5, 2), Direction.DOWN);
        scene.idle(10);
        note(scene, 60, face(util, 3, 4, 2, Direction.UP), "Water leaves at the top.");

        // shaft and a second turbine on the same line
        scene.world().showSection(util.select().fromTo(3, 3, 0, 3, 3, 1)
            .add(util.select().fromTo(3, 3, 3, 3, 3, 4)), Direction.DOWN);
        // The shaft pieces at z0..1 and z3..4 are shown on either side of the casing at z=2.
        scene.idle(10);
        // The speed is set over z0..4, so the casing block at z=2 spins together with both shaft
        // pieces as one line.
        scene.world().setKineticSpeed(util.select().fromTo(3, 3, 0, 3, 3, 4), 64);
        note(scene, 60, util.vector().centerOf(3, 3, 4),
            "Line turbines up on one shaft: more steam, more power.");
    }

    public static void controlDesk(SceneBuilder bld, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(bld);
        scene.title("control_desk", "The Control Room");
        scene.configureBasePlate(0, 0, 7);
        scene.showBasePlate();
        scene.idle(5);

        // control desk, physics desk, controller of the reactor in the backdrop
        scene.world().showSection(util.select().fromTo(0, 1, 4, 6, 3, 4), Direction.NORTH);
        // The backdrop row at z=4, x0..6, y1..3 holds the controller at (3,2,4) that the last step
        // edits.
        scene.idle(10);

        scene.world().showSection(at(util, 2, 1, 2), Direction.DOWN);
        scene.idle(10);
        // The first hint is a bare right-click, the second shows the redstone_link item. Both
        // point at the desk's top face for 50 ticks.
        scene.overlay().showControls(face(util, 2, 1, 2, Direction.UP), Pointing.DOWN, 50).rightClick();
        note(scene, 60, util.vector().centerOf(2, 1, 2),
            "The Control Desk runs the nearest reactor: rods, SCRAM and pumps.");
        scene.overlay().showControls(face(util, 2, 1, 2, Direction.UP), Pointing.DOWN, 50)
            .withItem(create("redstone_link"));
        note(scene, 60, util.vector().centerOf(2, 1, 2),
            "Its two slots set a Redstone Link frequency for a remote SCRAM.");

        // The physics desk sits two blocks east of the control desk at the same height.
        scene.world().showSection(at(util, 4, 1, 2), Direction.DOWN);
        scene.idle(10);
        note(scene, 60, util.vector().centerOf(4, 1, 2),
            "The Physics Desk shows the reactor physics on a blackboard.");

        // the controller blinks on SCRAM
        scene.world().modifyBlockEntityNBT(at(util, 3, 2, 4),
            ReactorControllerBlockEntity.class, tag -> {
                // Both flags are written in the same edit, so the controller is marked assembled
                // and scrammed at once.
                tag.putBoolean("Assembled", true);
                tag.putBoolean("Scram", true);
            });
        scene.idle(10);
        note(scene, 70, face(util, 3, 2, 4, Direction.NORTH),
            "The Controller's lamp blinks on SCRAM and when the core overheats.");
    }

    public static void reactorSafety(SceneBuilder bld, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(bld);
        scene.title("reactor_safety", "Containment and Accidents");
        // A 14-wide plate at 0.7 zoom holds the dome and the two fuel stores east of it.
        scene.configureBasePlate(0, 0, 14);
        bld.scaleSceneView(0.7f);
        scene.showBasePlate();
        scene.idle(5);

        // the plant standing on its own
        scene.world().showSection(util.select().fromTo(4, 1, 3, 8, 6, 7), Direction.DOWN);
        // The plant occupies x4..8, y1..6, z3..7, which lies inside the dome's hollow interior.
        scene.idle(20);
        note(scene, 60, util.vector().centerOf(6, 3, 5),
            "Without cooling the core overheats and makes hydrogen.");

        // the containment dome around it
        scene.world().showSection(util.select().fromTo(2, 1, 1, 10, 7, 9)
            .substract(util.select().fromTo(3, 1, 2, 9, 6, 8)), Direction.DOWN);
        // The dome just shown is the box x2..10, y1..7, z1..9 minus the interior x3..9, y1..6,
        // z2..8. That leaves one-block walls and a roof at y7, and the plant inside is not shown a
        // second time.
        scene.idle(20);
        note(scene, 60, util.vector().centerOf(2, 3, 5),
            "A closed dome of concrete or lead keeps steam and hydrogen inside.");
        note(scene, 60, util.vector().centerOf(6, 7, 5),
            "Without one, an explosion spreads contamination and fallout.");

        // the two stores for the spent fuel
        scene.world().showSection(at(util, 11, 1, 5), Direction.DOWN);
        // The pool at (11,1,5) and the cask at (12,1,5) are revealed one by one, just east of the
        // dome wall at x=10.
        scene.idle(10);
        note(scene, 60, util.vector().centerOf(11, 1, 5),
            "Spent fuel cools down in a Spent Fuel Pool.");
        scene.world().showSection(at(util, 12, 1, 5), Direction.DOWN);
        scene.idle(10);
        note(scene, 60, util.vector().centerOf(12, 1, 5),
            "Later a Dry Cask stores it for good.");
    }

    // ---------------------------------------------------------------- fuel cycle

    public static void uraniumProcessing(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("uranium_processing", "From Ore to Solution");
        // An 11-wide plate holds the crushing row at x1..5 and the mixer stack at x=8.
        scene.configureBasePlate(0, 0, 11);
        scene.showBasePlate();
        scene.idle(5);

        // crushing the ore
        note(scene, 60, util.vector().centerOf(1, 1, 2),
            "Crush uranium ore into Crushed Uranium Ore; wear a Hazmat hood.");
        // The first note already ran, pointing at (1,1,2) before the crushing row appears there.
        scene.world().showSection(util.select().fromTo(1, 1, 2, 5, 1, 2), Direction.DOWN);
        scene.idle(10);

        // the press row
        scene.world().showSection(at(util, 5, 3, 2), Direction.DOWN);
        scene.idle(10);
        // The sentence runs across three notes, revealed in process order: spout at x=5, press at
        // x=1, deployer at x=3, not left to right.
        note(scene, 60, util.vector().centerOf(5, 3, 2),
            "A sequenced assembly: a Spout wets it with nitric acid,");
        scene.world().showSection(at(util, 1, 3, 2), Direction.DOWN);
        scene.idle(10);
        note(scene, 50, util.vector().centerOf(1, 3, 2), "a Press presses it,");
        scene.world().showSection(at(util, 3, 3, 2), Direction.DOWN);
        scene.idle(10);
        note(scene, 60, util.vector().centerOf(3, 3, 2),
            "a Deployer adds bone meal: the result is Yellowcake.");

        // the mixer stack
        scene.world().showSection(util.select().fromTo(8, 1, 2, 8, 4, 2), Direction.DOWN);
        // Reveals the mixer column at x=8, z=2, y1..4, which the next two notes point into.
        scene.idle(10);
        note(scene, 60, util.vector().centerOf(8, 3, 2),
            "A heated Mixer dissolves it in nitric acid: uranyl nitrate.");
        note(scene, 60, util.vector().centerOf(8, 2, 2),
            "Spills are radioactive; wash them away with water.");
    }

    public static void enrichment(SceneBuilder bld, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(bld);
        scene.title("enrichment", "Enriching Uranium");
        scene.configureBasePlate(0, 0, 7);
        scene.showBasePlate();
        scene.idle(5);

        // one centrifuge is nearly useless on its own
        scene.world().showSection(util.select().fromTo(2, 1, 2, 2, 1, 2), Direction.DOWN);
        // Only the bottom centrifuge at (2,1,2) is shown first.
        scene.idle(10);
        note(scene, 60, util.vector().centerOf(2, 1, 2),
            "A Gas Centrifuge raises the share of U-235 a little.");

        // a cascade doing useful work
        scene.world().showSection(util.select().fromTo(2, 2, 2, 2, 6, 2), Direction.DOWN);
        scene.idle(10);
        // Spins the whole stack, y1 to y6, at 128 speed, the figure the note quotes.
        scene.world().setKineticSpeed(util.select().fromTo(2, 1, 2, 2, 6, 2), 128);
        note(scene, 60, util.vector().centerOf(2, 3, 2),
            "Stack them into a cascade; they need 128 RPM.");

        // feed and tap
        scene.world().showSection(util.select().fromTo(3, 1, 2, 4, 1, 2), Direction.WEST);
        // The feed pipes at x3..4 on the bottom layer slide in from the east; the taps at y4 on
        // both sides of the stack follow.
        scene.idle(10);
        scene.world().showSection(util.select().fromTo(0, 4, 2, 1, 4, 2)
            .add(util.select().fromTo(3, 4, 2, 4, 4, 2)), Direction.EAST);
        scene.idle(10);
        note(scene, 60, util.vector().centerOf(3, 1, 2),
            "Feed goes in at the bottom, depleted uranium comes out there too.");
        note(scene, 60, util.vector().centerOf(4, 4, 2),
            "Enriched fuel leaves at the top, up to 5 percent.");
    }

    // ------------------------------------------------------------------ rbmk

    private static void rbmkRods(CreateSceneBuilder scene, SceneBuildingUtil util, float tgt, boolean scram) {
        // Like rods, but targets the four corner drives at y6 over the RBMK rod channels and also
        // sets Slow to true. Depth is again fixed at 4.
        scene.world().modifyBlockEntityNBT(corners(util, 6, 6), ControlRodDriveBlockEntity.class, tag -> {
            tag.putInt("Depth", 4);
            tag.putFloat("Target", tgt);
            tag.putBoolean("Scram", scram);
            tag.putBoolean("Slow", true);
        });
    }

    public static void rbmk(SceneBuilder bld, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(bld);
        scene.title("rbmk", "The RBMK");
        scene.configureBasePlate(0, 0, 7);
        bld.scaleSceneView(0.9f);
        scene.showBasePlate();
        scene.idle(10);

        // Rod NBT is written before anything is shown, so the corner drives appear with target 1.0
        // when revealed at y6.
        rbmkRods(scene, util, 1.0f, false);

        // its own shell of biological shield
        scene.world().showSection(util.select().fromTo(1, 1, 1, 5, 1, 5), Direction.DOWN);
        scene.idle(5);
        // Reuses the same back walls as the water reactor, so the core is visible from the open
        // south-east sides.
        scene.world().showSection(backWalls(util), Direction.DOWN);
        scene.idle(10);
        note(scene, 60, util.vector().centerOf(1, 4, 3),
            "An RBMK has its own shell of Biological Shield, and inside it a stack of graphite.");

        // fuel channel columns laid out as a plus
        scene.world().showSection(plus(util, 2, 5), Direction.DOWN);
        scene.idle(10);
        // The RBMK fuel columns run y2..5, one layer taller than the water reactor's, 20 blocks in
        // all.
        scene.overlay().showOutline(PonderPalette.GREEN, "fuel", plus(util, 2, 5), 70);
        note(scene, 60, util.vector().centerOf(3, 5, 3),
            "RBMK Fuel Channels: graphite with a pressure tube, stacked in columns.");

        scene.world().showSection(corners(util, 2, 5), Direction.DOWN);
        scene.idle(10);
        // The same corners selection gets an OUTPUT outline to tell rod channels apart from the
        // green fuel.
        scene.overlay().showOutline(PonderPalette.OUTPUT, "rods", corners(util, 2, 5), 70);
        note(scene, 60, util.vector().centerOf(4, 5, 2),
            "Control Rod Channels take the rods; the water boils in the tubes, there is no vessel.");

        // the cap floor of the upper shield
        scene.world().showSection(util.select().fromTo(1, 6, 1, 5, 6, 5)
            .substract(util.select().fromTo(2, 6, 2, 4, 6, 4)), Direction.DOWN);
        // The cap floor above left a 3x3 hole over the core. The plus at y6 fills five of its nine
        // blocks, and the four corners stay open for the drives revealed next.
        scene.world().showSection(plus(util, 6, 6), Direction.DOWN);
        scene.idle(10);
        // Same point as face(util, 3, 6, 3, Direction.UP), written out in full.
        note(scene, 60, util.vector().blockSurface(util.grid().at(3, 6, 3), Direction.UP),
            "On the roof: the cap floor of the upper shield over the fuel channels.");

        scene.world().showSection(corners(util, 6, 6), Direction.DOWN);
        scene.idle(10);
        note(scene, 60, util.vector().centerOf(4, 7, 2),
            "And a Control Rod Drive over every rod channel, the same as on the water reactor.");

        // nozzles, then close the walls
        scene.world().showSection(at(util, 5, 4, 2).add(at(util, 5, 4, 3)), Direction.WEST);
        scene.world().showSection(frontWalls(util), Direction.DOWN);
        scene.idle(15);
        note(scene, 60, face(util, 5, 4, 2, Direction.EAST),
            "RBMK Nozzles and the RBMK Control Console sit in the shield walls.");

        // the rods 60 percent in
        rbmkRods(scene, util, 0.6f, false);
        // Waits 30 ticks after setting the corner drives to target 0.6.
        scene.idle(30);
        note(scene, 70, util.vector().centerOf(3, 6, 3),
            "Steam bubbles add reactivity here: if the water boils off, the power runs away.");
        note(scene, 70, util.vector().centerOf(2, 7, 4),
            "Keep at least 15 percent of the rods in, or the controller warns that the margin is gone.");

        // Scram is written with target 1.0, so the drives are set back to fully in and scrammed in
        // one edit.
        rbmkRods(scene, util, 1.0f, true);
        scene.idle(10);
        note(scene, 80, util.vector().centerOf(4, 7, 4),
            "A scram drives the rods in over 18 seconds, and their graphite tips push the power up first.");
    }

    // --------------------------------------------------------------- reprocessing

    public static void reprocessing(SceneBuilder bld, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(bld);
        scene.title("reprocessing", "Reprocessing and MOX");
        // A 10-wide plate holds the pool, plant, outputs and the MOX mixer along z=2.
        scene.configureBasePlate(0, 0, 10);
        scene.showBasePlate();
        scene.idle(10);

        // the plant and the spent fuel pool it serves
        scene.world().showSection(at(util, 2, 1, 2), Direction.DOWN);
        // The pool at (2,1,2) comes in before the plant at (3,1,2), which it sits against.
        scene.idle(5);
        scene.world().showSection(at(util, 3, 1, 2), Direction.DOWN);
        scene.idle(10);
        note(scene, 70, util.vector().centerOf(3, 1, 2),
            "A Reprocessing Plant next to a Spent Fuel Pool takes its waste once it has cooled.");

        // the shaft above and the feed in front
        scene.world().showSection(util.select().fromTo(3, 2, 2, 3, 3, 2), Direction.DOWN);
        scene.world().showSection(util.select().fromTo(3, 1, 3, 3, 1, 4), Direction.NORTH);
        scene.idle(10);
        // Speed 64 covers the plant at (3,1,2) and the shaft above it up to y3, matching the 64
        // RPM the note quotes.
        scene.world().setKineticSpeed(util.select().fromTo(3, 1, 2, 3, 3, 2), 64);
        note(scene, 60, util.vector().centerOf(3, 1, 4),
            "It needs nitric acid and at least 64 RPM.");

        // the recovered streams
        scene.world().showSection(util.select().fromTo(4, 1, 2, 5, 1, 2), Direction.WEST);
        // The output pipes at x4..5 slide in from the east beside the plant.
        scene.idle(10);
        note(scene, 70, util.vector().centerOf(4, 1, 2),
            "Out come recovered uranium, plutonium nitrate and high-level waste; smart pipes pick one.");
        note(scene, 60, util.vector().centerOf(5, 1, 2),
            "The recovered uranium goes back to the centrifuges.");

        // the mixer for the MOX
        scene.world().showSection(util.select().fromTo(6, 1, 2, 7, 1, 2)
            .add(util.select().fromTo(7, 1, 3, 7, 1, 4)), Direction.WEST);
        // The mixer column at x=7, y3..4 drops in above the x=7 pipes.
        scene.world().showSection(util.select().fromTo(7, 3, 2, 7, 4, 2), Direction.DOWN);
        scene.idle(10);
        // Only the mixer column at y3..4 is spun, not the pipes below it.
        scene.world().setKineticSpeed(util.select().fromTo(7, 3, 2, 7, 4, 2), 64);
        note(scene, 70, util.vector().centerOf(7, 2, 2),
            "Mix plutonium nitrate with depleted uranium in a Mixer: MOX fuel.");
        note(scene, 70, util.vector().centerOf(7, 1, 4),
            "MOX goes into a reactor like enriched fuel, but it has fewer delayed neutrons: steer gently.");
    }

    // --------------------------------------------------------------- repository

    public static void repository(SceneBuilder bld, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(bld);
        scene.title("repository", "The Deep Repository");
        scene.configureBasePlate(0, 0, 10);
        scene.showBasePlate();
        scene.idle(10);

        // the vitrification press
        scene.world().showSection(util.select().fromTo(8, 1, 2, 8, 4, 2), Direction.DOWN);
        // The vitrification stack at x=8, y1..4 is shown apart from the chamber at x2..6.
        scene.idle(10);
        note(scene, 70, util.vector().centerOf(8, 2, 2),
            "A heated Press melts high-level waste into glass in a steel can: a Vitrified Waste Canister.");
        note(scene, 60, util.vector().centerOf(8, 1, 2),
            "Out in the open a canister radiates strongly, and waste left on the ground leaks.");

        // the chamber at depth
        scene.world().showSection(util.select().fromTo(2, 1, 1, 6, 1, 5), Direction.UP);
        // The floor rises from below, then the z=5 and x=2 walls drop in, leaving the front and
        // east sides open to place canisters.
        scene.world().showSection(util.select().fromTo(2, 2, 5, 6, 4, 5)
            .add(util.select().fromTo(2, 2, 1, 2, 4, 4)), Direction.DOWN);
        scene.idle(10);
        note(scene, 60, util.vector().centerOf(2, 3, 3),
            "Deep underground, at y -32 or below, line a closed chamber with Bentonite.");

        // stack the canisters
        scene.world().showSection(util.select().fromTo(3, 2, 3, 5, 2, 4), Direction.DOWN);
        scene.idle(10);
        // Six canisters were just revealed, x3..5 by z3..4 at y2.
        note(scene, 50, util.vector().centerOf(4, 2, 4), "Stand the canisters inside.");

        // close the chamber
        scene.world().showSection(util.select().fromTo(3, 2, 1, 6, 4, 1)
            .add(util.select().fromTo(6, 2, 2, 6, 4, 4))
            .add(util.select().fromTo(3, 4, 2, 5, 4, 4)), Direction.DOWN);
        // The front wall z=1, east wall x=6 and lid at y4 close the chamber. The vault at (4,2,1)
        // comes in as part of the front wall.
        scene.idle(10);
        note(scene, 60, face(util, 4, 2, 1, Direction.NORTH),
            "Close it and put a Repository Vault in the wall, its back to the chamber.");

        // right-click seals
        scene.overlay().showControls(face(util, 4, 2, 1, Direction.NORTH), Pointing.DOWN, 40).rightClick();
        // Waits 20 ticks after the right-click hint before changing any blocks, so the seal
        // follows the click.
        scene.idle(20);
        // setValue throws if the block at (4,2,1) has no SEALED property, so a vault must stand
        // there.
        scene.world().modifyBlock(util.grid().at(4, 2, 1),
            s -> s.setValue(RepositoryVaultBlock.SEALED, true), false);
        // Marks each listed position sealed. Every one must hold a waste canister, or setValue
        // throws.
        for (int[] c : new int[][]{{3, 3}, {5, 3}, {3, 4}, {4, 4}, {5, 4}}) {
            scene.world().modifyBlock(util.grid().at(c[0], 2, c[1]),
                s -> s.setValue(WasteCanisterBlock.SEALED, true), false);
        }
        // This note follows the block changes, so the sealed states are already in place while it
        // is read.
        note(scene, 70, face(util, 4, 2, 1, Direction.NORTH),
            "Right-click the vault: it checks the depth and the lining, then seals the canisters for good.");
        note(scene, 60, util.vector().centerOf(4, 3, 3),
            "Sealed canisters give off nothing any more.");
    }
}
