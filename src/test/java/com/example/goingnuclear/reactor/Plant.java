package com.example.goingnuclear.reactor;

import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.registry.ModItems;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

import java.util.List;

/** Builds small reactors in the region x 1000..1999 as a player does: blocks placed while sneaking, nozzles clicked to their mode. */
final class Plant {
    /**
     * One host shared by every test class; each test must leave its player and world as it found
     * them.
     */
    static final Host HOST = Host.start();
    private static int next;

    /** A fresh build site on the flat ground, 16 blocks from the last one. */
    static BlockPos site() {
        // Sites go in rows of 60, 16 apart, so x stays within 1000..1944; e.g. n = 61 gives (1016,
        // 0, 16). The counter never goes back, so no site is reused.
        int n = next++;
        return new BlockPos(1000 + 16 * (n % 60), 0, 16 * (n / 60));
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) HOST.tick();
    }

    /** Places the item's block at pos against a solid neighbour, sneaking so that no block in the way is used. */
    static void put(BlockPos pos, ItemLike item) {
        // The held stack is put back afterwards, so callers keep what they held.
        ItemStack held = HOST.player.getMainHandItem();
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        HOST.player.setShiftKeyDown(true);
        // The first non-replaceable neighbour in Direction order is clicked on the face toward
        // pos; with none, nothing is placed and nothing reports it.
        for (Direction d : Direction.values())
            if (!HOST.overworld.getBlockState(pos.relative(d)).canBeReplaced()) {
                HOST.useOn(pos.relative(d), d.getOpposite());
                break;
            }
        HOST.player.setShiftKeyDown(false);
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, held);
    }

    /** Right-clicks the nozzle with an empty hand until it is in the mode. */
    static void mode(BlockPos pos, ReactorPortKind kind) {
        ItemStack held = HOST.player.getMainHandItem();
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // At most five clicks, one for each of the five modes, so any mode is reached from any
        // start; otherwise the nozzle stays in whatever mode it is in.
        for (int i = 0; i < 5 && HOST.overworld.getBlockState(pos).getValue(ReactorPortBlock.MODE) != kind; i++)
            HOST.useOn(pos, Direction.UP);
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, held);
    }

    /**
     * A 3×4×3 water reactor with o its lowest corner: casing, one fuel channel under one open block, one
     * rod drive on the roof, the controller at (1,1,0) and nozzles: hot leg west, cold leg east, fuel
     * over the controller, relief south. Returns the controller after its first scan.
     */
    static ReactorControllerBlockEntity water(BlockPos o) {
        // Casing everywhere but the centre column above the floor: fuel channel at y=1, open at
        // y=2, rod drive at y=3.
        for (int y = 0; y < 4; y++) for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++)
            if (x != 1 || z != 1 || y == 0) put(o.offset(x, y, z), ModItems.REACTOR_CASING.get());
            else if (y == 1) put(o.offset(x, y, z), ModItems.FUEL_CHANNEL.get());
            else if (y == 3) put(o.offset(x, y, z), ModItems.CONTROL_ROD.get());
        // The controller replaces the casing at the front centre of the lower layer.
        swap(o.offset(1, 1, 0), ModItems.REACTOR_CONTROLLER.get());
        nozzle(o.offset(0, 1, 1), ReactorPortKind.HOT_LEG);
        nozzle(o.offset(2, 1, 1), ReactorPortKind.COLD_LEG);
        nozzle(o.offset(1, 2, 0), ReactorPortKind.FUEL);
        nozzle(o.offset(1, 2, 2), ReactorPortKind.RELIEF);
        // Two ticks give the controller its first scan before it is returned.
        ticks(2);
        return (ReactorControllerBlockEntity) HOST.overworld.getBlockEntity(o.offset(1, 1, 0));
    }

    /**
     * A 4×4×3 RBMK with o its lowest corner: shield, an RBMK fuel channel column under a cap and a rod
     * channel column under a drive, the console at (1,1,0) and RBMK nozzles beside it: hot leg, cold leg
     * above the console, fuel. Returns the console after its first scan.
     */
    static ReactorControllerBlockEntity rbmk(BlockPos o) {
        for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) for (int z = 0; z < 3; z++) {
            // The inside is the two-by-two block at z=1, x 1..2, y 1..2: fuel column at x=1, rod
            // column at x=2.
            boolean inside = z == 1 && x > 0 && x < 3 && y > 0 && y < 3;
            put(o.offset(x, y, z), !inside ? ModItems.RBMK_SHIELD.get()
                    : x == 1 ? ModItems.RBMK_FUEL_CHANNEL.get() : ModItems.RBMK_ROD_CHANNEL.get());
        }
        swap(o.offset(1, 3, 1), ModItems.RBMK_CAP.get());
        swap(o.offset(2, 3, 1), ModItems.CONTROL_ROD.get());
        swap(o.offset(1, 1, 0), ModItems.RBMK_CONSOLE.get());
        int i = 0;
        for (ReactorPortKind k : new ReactorPortKind[]{ReactorPortKind.HOT_LEG, ReactorPortKind.COLD_LEG, ReactorPortKind.FUEL}) {
            // Nozzles at (2,1,0) hot leg, (1,2,0) cold leg above the console, (2,2,0) fuel.
            BlockPos p = o.offset(i == 1 ? 1 : 2, i == 0 ? 1 : 2, 0);
            swap(p, ModItems.RBMK_NOZZLE.get());
            mode(p, k);
            i++;
        }
        ticks(2);
        return (ReactorControllerBlockEntity) HOST.overworld.getBlockEntity(o.offset(1, 1, 0));
    }

    /** Moves the player to stand beside pos; {@link #home()} takes them back. */
    static void stand(BlockPos pos) {
        // 2.5 blocks toward −z of pos, on the front side of a reactor built with pos as its
        // corner.
        HOST.player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 2.5);
    }

    /** Back at spawn with no dose, nothing carried or worn, no effects and full health, as the player was found. */
    static void home() {
        HOST.player.setPos(0.5, 0, 0.5);
        HOST.player.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        HOST.player.getInventory().clearContent();
        // Copied first, since removing an effect changes the collection being walked.
        for (var e : List.copyOf(HOST.player.getActiveEffects())) HOST.player.removeEffect(e.getEffect());
        HOST.player.setHealth(HOST.player.getMaxHealth());
        for (var a : List.of(RadiationAttachments.DOSE_MSV, RadiationAttachments.AMBIENT_USV, RadiationAttachments.EFFECTIVE_USV))
            HOST.player.setData(a.get(), 0f);
        // Sent to the client so its display of the zeroed readings matches.
        RadiationAttachments.sync(HOST.player);
    }

    /** Breaks the block at pos and places the item's block there instead. */
    static void swap(BlockPos pos, ItemLike item) {
        // Removed first so the placement at pos can go into an empty space.
        HOST.overworld.removeBlock(pos, false);
        put(pos, item);
    }

    static void nozzle(BlockPos pos, ReactorPortKind kind) {
        swap(pos, ModItems.REACTOR_NOZZLE.get());
        mode(pos, kind);
    }

    /** Loads the controller from its own save with some readings changed, as a chunk saved in that state loads. */
    static void saved(ReactorControllerBlockEntity c, Object... keyValues) {
        CompoundTag t = c.saveWithoutMetadata(HOST.overworld.registryAccess());
        // Key and value in pairs; an Integer is saved as an int, any other value must be a Float.
        // An odd count fails.
        for (int i = 0; i < keyValues.length; i += 2)
            if (keyValues[i + 1] instanceof Integer n) t.putInt((String) keyValues[i], n);
            else t.putFloat((String) keyValues[i], (Float) keyValues[i + 1]);
        // Loaded into the same object, so references to c stay valid.
        c.loadWithComponents(t, HOST.overworld.registryAccess());
    }

    /** The last line on the player's action bar, or "". */
    static String actionBar() {
        return HOST.player.getActionBar() == null ? "" : HOST.player.getActionBar().getString();
    }

    /** Takes every block of the box from o to o+size back to air. */
    static void clear(BlockPos o, int sx, int sy, int sz) {
        // Sizes count blocks, inclusive at both ends: clear(o, 3, 4, 3) clears 36. Flag 3 updates
        // neighbours and tells clients.
        for (BlockPos p : BlockPos.betweenClosed(o, o.offset(sx - 1, sy - 1, sz - 1)))
            HOST.overworld.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
    }
}
