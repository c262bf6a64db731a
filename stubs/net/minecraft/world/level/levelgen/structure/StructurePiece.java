// Stand-in for Minecraft: one box of a structure, placed block by block in local coordinates.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class StructurePiece {
    private final StructurePieceType type;
    protected BoundingBox boundingBox;
    protected int genDepth;
    private Direction orientation;
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = box;
    }

    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getInt("GD"), box(tag.getIntArray("BB")));
        int o = tag.getInt("O");
        setOrientation(o == -1 ? null : Direction.from2DDataValue(o));
    }

    private static BoundingBox box(int[] a) { return new BoundingBox(a[0], a[1], a[2], a[3], a[4], a[5]); }

    /** The piece as NBT: its box, orientation and depth, then the piece's own data. */
    public final CompoundTag createTag(StructurePieceSerializationContext ctx) {
        // Minecraft also writes the piece type as "id"; this tag omits it.
        CompoundTag tag = new CompoundTag();
        BoundingBox b = boundingBox;
        tag.putIntArray("BB", new int[]{b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()});
        tag.putInt("O", orientation == null ? -1 : orientation.get2DDataValue());
        tag.putInt("GD", genDepth);
        addAdditionalSaveData(ctx, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);

    public StructurePieceType getType() { return type; }

    public BoundingBox getBoundingBox() { return boundingBox; }

    /** A box of the given size starting at x,y,z, turned so its width runs across the facing. */
    public static BoundingBox makeBoundingBox(int x, int y, int z, Direction facing, int width, int height, int depth) {
        return facing.getAxis() == Direction.Axis.Z
                ? new BoundingBox(x, y, z, x + width - 1, y + height - 1, z + depth - 1)
                : new BoundingBox(x, y, z, x + depth - 1, y + height - 1, z + width - 1);
    }

    public Direction getOrientation() { return orientation; }

    public Mirror getMirror() { return mirror; }

    public Rotation getRotation() { return rotation; }

    /** Local axes follow the facing: south and west pieces are mirrored, east and west ones turned. */
    public void setOrientation(Direction facing) {
        orientation = facing;
        if (facing == null) {
            rotation = Rotation.NONE;
            mirror = Mirror.NONE;
            return;
        }
        switch (facing) {
            case SOUTH -> { mirror = Mirror.LEFT_RIGHT; rotation = Rotation.NONE; }
            case WEST -> { mirror = Mirror.LEFT_RIGHT; rotation = Rotation.CLOCKWISE_90; }
            case EAST -> { mirror = Mirror.NONE; rotation = Rotation.CLOCKWISE_90; }
            default -> { mirror = Mirror.NONE; rotation = Rotation.NONE; }
        }
    }

    protected int getWorldX(int x, int z) {
        if (orientation == null) return x;
        return switch (orientation) {
            case NORTH, SOUTH -> boundingBox.minX() + x;
            case WEST -> boundingBox.maxX() - z;
            case EAST -> boundingBox.minX() + z;
            default -> x;
        };
    }

    protected int getWorldY(int y) { return orientation == null ? y : y + boundingBox.minY(); }

    protected int getWorldZ(int x, int z) {
        if (orientation == null) return z;
        return switch (orientation) {
            case NORTH -> boundingBox.maxZ() - z;
            case SOUTH -> boundingBox.minZ() + z;
            case WEST, EAST -> boundingBox.minZ() + x;
            default -> z;
        };
    }

    protected BlockPos getWorldPos(int x, int y, int z) { return new BlockPos(getWorldX(x, z), getWorldY(y), getWorldZ(x, z)); }

    /** Writes the state, turned with the piece, at a local position if it falls inside the chunk box. */
    protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox chunkBox) {
        BlockPos p = getWorldPos(x, y, z);
        if (!chunkBox.isInside(p)) return;
        if (mirror != Mirror.NONE) state = state.mirror(mirror);
        if (rotation != Rotation.NONE) state = state.rotate(rotation);
        // Unlike Minecraft, this schedules no fluid tick and marks no shape-check block for
        // postprocessing.
        level.setBlock(p, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Places a chest at a local position inside the chunk box, drawing the loot seed from random only
     * then, and gives the chest its loot table with that seed (the stand-in rolls no loot).
     */
    protected boolean createChest(WorldGenLevel level, BoundingBox chunkBox, RandomSource random, int x, int y, int z,
            ResourceKey<LootTable> lootTable) {
        BlockPos p = getWorldPos(x, y, z);
        if (!chunkBox.isInside(p) || level.getBlockState(p).is(Blocks.CHEST)) return false;
        // Drawn even if no chest entity results; Minecraft draws only when it sets the loot table.
        long seed = random.nextLong();
        // The chest keeps its default facing; Minecraft turns it away from solid neighbours.
        level.setBlock(p, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(p) instanceof net.minecraft.world.level.block.entity.ChestBlockEntity chest) chest.setLootTable(lootTable, seed);
        return true;
    }
}
