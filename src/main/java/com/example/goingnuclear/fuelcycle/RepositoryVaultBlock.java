/*
 * Checks and seals a waste repository from its door block. On a server-side right-click, check
 * flood-fills the cavity starting one block behind the door's facing and counts vitrified waste.
 * The fill stops early at the first solid block that is not bentonite, or when the cavity would
 * grow past MAX_ROOM; depth and emptiness are only tested after a complete fill. An already sealed
 * door only reports the canister count. Otherwise a Result with a problem key shows a red message,
 * and a clean Result seals each unsealed canister in the cavity, then the door, then plays sounds
 * and awards nearby players.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.reactor.Radiation;
import com.example.goingnuclear.registry.ModBlocks;
import com.mojang.serialization.MapCodec;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The door of a waste repository, placed in the wall of an enclosed cavity.
 * The cavity may hold only air and vitrified waste, at most {@value #MAX_ROOM}
 * blocks of it, and must be walled in by bentonite. Right-clicking seals the
 * door and every canister inside it.
 */
public class RepositoryVaultBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<RepositoryVaultBlock> CODEC = simpleCodec(RepositoryVaultBlock::new);
    /**
     * Reuses the vanilla LOCKED boolean property as the sealed flag instead of defining a new one.
     */
    public static final BooleanProperty SEALED = BlockStateProperties.LOCKED;

    /** Most open blocks the cavity may hold. */
    public static final int MAX_ROOM = 400;

    public RepositoryVaultBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new door faces north and starts unsealed.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(SEALED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or the setValue calls in the constructor would
        // fail for an unknown property.
        builder.add(FACING, SEALED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The door faces back toward the placer. A player looking north gives FACING south, and
        // useWithoutItem then searches the cavity to the north, away from the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation that mirror gives for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The client only reports success; all checks and block changes happen on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // The cavity is checked even for a sealed door, so the info message can show the current
        // canister count.
        Result checked = check((ServerLevel) level, pos, state.getValue(FACING).getOpposite());
        // A sealed door is never sealed again; clicking it only reports.
        if (state.getValue(SEALED)) {
            player.displayClientMessage(Component.translatable("repository.goingnuclear.sealed_info", checked.canisters)
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResult.CONSUME;
        }
        // The problem string completes the translation key, and arg fills its placeholder: wall
        // coordinates, MAX_ROOM, the maximum Y, or an empty string.
        if (checked.problem != null) {
            player.displayClientMessage(
                    Component.translatable("repository.goingnuclear." + checked.problem, checked.arg)
                            .withStyle(ChatFormatting.RED),
                    true);
            return InteractionResult.CONSUME;
        }

        // Seal the canisters inside, then the door.
        for (BlockPos room : checked.room) {
            BlockState roomState = level.getBlockState(room);
            // The room set also holds air positions, so only vitrified waste is touched, and
            // canisters that are already sealed are skipped.
            if (roomState.is(ModBlocks.VITRIFIED_WASTE.get()) && !roomState.getValue(WasteCanisterBlock.SEALED)) {
                level.setBlock(room, roomState.setValue(WasteCanisterBlock.SEALED, true), Block.UPDATE_ALL);
            }
        }
        // The door is sealed only after every canister, so a sealed door means its contents were
        // sealed in the same click.
        level.setBlock(pos, state.setValue(SEALED, true), Block.UPDATE_ALL);
        level.playSound(null, pos, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 1.5f, 0.5f);
        level.playSound(null, pos, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.6f, 0.4f);
        player.displayClientMessage(Component.translatable("repository.goingnuclear.sealed", checked.canisters)
                .withStyle(ChatFormatting.GREEN), true);
        // Awards players within 16 blocks of the door.
        Radiation.awardNear((ServerLevel) level, pos, 16.0, "deep_time");
        return InteractionResult.CONSUME;
    }

    /** The cavity behind the door: the blocks joined to it, and why the door will not seal, if it won't. */
    private record Result(String problem, Object arg, Set<BlockPos> room, int canisters) {}

    /**
     * Breadth-first fill from the block behind the door. Each open block is counted, and its six
     * neighbours are visited unless they were already seen or are the door itself. Error results
     * return the partial room found so far. For example, a closed 3×3×3 cavity lined with
     * bentonite holding two canisters gives a 27-block room with two canisters, and fails only on
     * depth.
     */
    private static Result check(ServerLevel level, BlockPos door, Direction into) {
        Set<BlockPos> room = new HashSet<>();
        int canisters = 0;
        BlockPos start = door.relative(into);
        if (!open(level.getBlockState(start))) {
            return new Result("no_room", "", room, 0);
        }
        ArrayDeque<BlockPos> todo = new ArrayDeque<>();
        todo.add(start);
        room.add(start);
        while (!todo.isEmpty()) {
            BlockPos at = todo.poll();
            if (level.getBlockState(at).is(ModBlocks.VITRIFIED_WASTE.get())) {
                canisters++;
            }
            for (Direction d : Direction.values()) {
                BlockPos next = at.relative(d);
                // The door is skipped explicitly; as a non-bentonite block it would otherwise fail
                // the lining test.
                if (room.contains(next) || next.equals(door)) {
                    continue;
                }
                BlockState state = level.getBlockState(next);
                if (open(state)) {
                    // The size test runs before adding, so a cavity of exactly MAX_ROOM open
                    // blocks passes, and the next open block found returns not_closed. An air
                    // region that leaks to the outside hits this limit.
                    if (room.size() >= MAX_ROOM) {
                        return new Result("not_closed", MAX_ROOM, room, canisters);
                    }
                    room.add(next);
                    todo.add(next);
                } else if (!state.is(ModBlocks.BENTONITE.get())) {
                    // Any other solid block, even another vault door, breaks the lining, and its
                    // coordinates are reported.
                    return new Result("lining", next.getX() + ", " + next.getY() + ", " + next.getZ(), room, canisters);
                }
            }
        }
        // Depth is judged by the door's Y alone: a door above the configured maximum fails even if
        // the cavity extends deeper.
        if (door.getY() > Config.REPOSITORY_MAX_Y.get()) {
            return new Result("too_shallow", Config.REPOSITORY_MAX_Y.get(), room, canisters);
        }
        // A cavity with no canisters cannot be sealed.
        if (canisters == 0) {
            return new Result("empty", "", room, 0);
        }
        return new Result(null, "", room, canisters);
    }

    /**
     * Canisters count as open, so they belong to the cavity and never to its walls.
     */
    private static boolean open(BlockState state) {
        return state.isAir() || state.is(ModBlocks.VITRIFIED_WASTE.get());
    }
}
