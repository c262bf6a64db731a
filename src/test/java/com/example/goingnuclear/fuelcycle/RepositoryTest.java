/*
 * Builds small chambers lined with bentonite using direct block edits, then places a repository
 * vault in the wall as the player would. Each right click on the vault returns the action-bar
 * text, which the test checks against each refusal in turn. The refusals are a cavity over 400
 * blocks, a gap in the lining, a door above the maximum Y and a chamber with no canisters. Then,
 * with the maximum Y raised to 10, the chamber that was refused for depth is sealed. The test
 * checks the vault and canister states, the canister's light and the advancement, and restores the
 * config and the player's pose afterwards.
 */
package com.example.goingnuclear.fuelcycle;

import static com.example.goingnuclear.machine.Rig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The repository vault seals the canisters in a closed, lined, deep chamber behind it. */
class RepositoryTest {

    /**
     * A chamber of n x n x n blocks from c, holding inside at c and lined with bentonite; the player,
     * standing west of it and looking east, sets the vault door into the wall beside c.
     */
    private static BlockPos chamber(BlockPos c, int n, BlockState inside) {
        // Fills an (n + 2)-wide cube with bentonite, one block beyond the chamber on every side.
        // For n = 1 that is 3 × 3 × 3 = 27 blocks.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-1, -1, -1), c.offset(n, n, n)))
            HOST.overworld.setBlock(p, ModBlocks.BENTONITE.get().defaultBlockState(), 3);
        // Hollows out the n × n × n interior, leaving a one-block bentonite wall.
        for (BlockPos p : BlockPos.betweenClosed(c, c.offset(n - 1, n - 1, n - 1)))
            HOST.overworld.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        HOST.overworld.setBlock(c, inside, 3);
        // The door sits in the west wall, right beside `c`, so the block just east of the door is
        // the chamber's first block.
        BlockPos door = c.west();
        HOST.overworld.setBlock(door, Blocks.AIR.defaultBlockState(), 3);
        HOST.player.moveTo(door.getX() - 1.5, door.getY(), door.getZ() + 0.5, -90, 0);
        // Placed on top of the block under the door's position, so the vault lands in the opening
        // just cleared.
        placeAgainst(door.below(), Direction.UP, ModItems.REPOSITORY_VAULT);
        return door;
    }

    private static String rightClick(BlockPos door) {
        // An empty hand makes the right click a plain use of the vault.
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        HOST.useOn(door, Direction.WEST);
        // The action bar is the only result returned. Tests compare it as exact text.
        return HOST.player.getActionBar().getString();
    }

    @Test
    void vaultRefusesALargeUnlinedShallowOrEmptyChamberAndSealsAFullOne() {
        host.Host.start();
        BlockState canister = ModBlocks.VITRIFIED_WASTE.get().defaultBlockState();
        // The player's position and view angles are saved because `chamber` moves and turns the
        // player for every placement.
        Vec3 was = HOST.player.position();
        float yRot = HOST.player.getYRot(), xRot = HOST.player.getXRot();
        int maxY = Config.REPOSITORY_MAX_Y.get();
        try {
            // An 8-block chamber has 8 × 8 × 8 = 512 blocks inside, over the 400-block limit the
            // message names.
            BlockPos large = chamber(new BlockPos(3300, 1, 0), 8, canister);
            assertEquals("The cavity is open: it runs past 400 blocks", rightClick(large));
            BlockPos stone = chamber(new BlockPos(3300, 2, 20), 1, canister);
            // Replaces the lining block directly below the one-block chamber with stone, and the
            // message must name that exact position.
            HOST.overworld.setBlock(new BlockPos(3300, 1, 20), Blocks.STONE.defaultBlockState(), 3);
            assertEquals("The cavity must be lined with bentonite; gap at 3300, 1, 20", rightClick(stone));
            BlockPos full = chamber(new BlockPos(3300, 2, 30), 1, canister);
            // This door is at y 2, above the default limit the message gives. The same chamber is
            // reused once the limit is raised.
            assertEquals("Too shallow: the door must be at Y -32 or below", rightClick(full));
            assertEquals(3, canister.getLightEmission());

            // With the limit at 10, a door at y 2 counts as deep enough for the checks that
            // follow.
            Config.REPOSITORY_MAX_Y.set(10);
            BlockPos empty = chamber(new BlockPos(3300, 2, 40), 1, Blocks.AIR.defaultBlockState());
            assertEquals("There are no waste canisters inside", rightClick(empty));
            // The vault's `SEALED` property stays false when it refuses.
            assertFalse(HOST.overworld.getBlockState(empty).getValue(RepositoryVaultBlock.SEALED));

            assertEquals("Repository sealed with 1 canisters inside", rightClick(full));
            assertTrue(HOST.overworld.getBlockState(full).getValue(RepositoryVaultBlock.SEALED));
            assertTrue(HOST.overworld.getBlockState(full.east()).getValue(WasteCanisterBlock.SEALED));
            assertEquals(0, HOST.overworld.getBlockState(full.east()).getLightEmission(), "a sealed canister no longer glows");
            // The advancement is looked up by its id on the server. The player's progress must
            // already be complete after sealing.
            var deepTime = HOST.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("goingnuclear", "deep_time"));
            assertTrue(HOST.player.getAdvancements().getOrStartProgress(deepTime).isDone());
            // A second click on a sealed vault reports its state instead of sealing again.
            assertEquals("Sealed, 1 canisters inside", rightClick(full));
        } finally {
            // The config limit is shared across tests, so it is restored even when an assertion
            // fails.
            Config.REPOSITORY_MAX_Y.set(maxY);
            HOST.player.moveTo(was.x, was.y, was.z, yRot, xRot);
        }
    }
}
