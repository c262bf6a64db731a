/*
 * Carries a square grid of fallout cell values around one player from server to client, with the
 * wind vector, the player's horizontal position and a list of source block positions. The server
 * builds it from the level's Fallout data in of, and CODEC writes and reads the fields in one
 * fixed order that both sides must share.
 */
package com.example.goingnuclear.net;

import com.example.goingnuclear.world.Fallout;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record FalloutMapPayload(int cellX0, int cellZ0, int size, float[] values,
                                float windX, float windZ, double playerX, double playerZ, long[] sources)
        implements CustomPacketPayload {

    /**
     * Side length of the grid in cells, centred on the player's cell.
     */
    public static final int SIZE = 50;

    public static final Type<FalloutMapPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("goingnuclear", "fallout_map"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FalloutMapPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeInt(p.cellX0); buf.writeInt(p.cellZ0); buf.writeInt(p.size);
                for (float v : p.values) buf.writeFloat(v);
                buf.writeFloat(p.windX); buf.writeFloat(p.windZ);
                buf.writeDouble(p.playerX); buf.writeDouble(p.playerZ);
                buf.writeInt(p.sources.length);
                for (long l : p.sources) buf.writeLong(l);
            },
            buf -> {
                int x0 = buf.readInt(), z0 = buf.readInt(), size = buf.readInt();
                // The reader takes the grid length from the size it just read, so values must hold
                // exactly size*size floats or every later field is read out of step.
                float[] values = new float[size * size];
                for (int i = 0; i < values.length; i++) values[i] = buf.readFloat();
                float wx = buf.readFloat(), wz = buf.readFloat();
                double px = buf.readDouble(), pz = buf.readDouble();
                // Sources are length-prefixed, and each one is a BlockPos packed into a single
                // long by asLong.
                long[] src = new long[buf.readInt()];
                for (int i = 0; i < src.length; i++) src[i] = buf.readLong();
                return new FalloutMapPayload(x0, z0, size, values, wx, wz, px, pz, src);
            });

    /** Server snapshot of the SIZE×SIZE fallout cell grid (20 blocks per cell) around the player. */
    public static FalloutMapPayload of(ServerPlayer plr) {
        Fallout f = Fallout.get(plr.serverLevel());
        // floorDiv rounds toward negative infinity, so with 20 blocks per cell block X -1 falls in
        // cell -1, not 0. Subtracting SIZE/2 = 25 puts the player's cell at index 25.
        int x0 = Math.floorDiv(plr.getBlockX(), Fallout.CELL) - SIZE / 2;
        int z0 = Math.floorDiv(plr.getBlockZ(), Fallout.CELL) - SIZE / 2;
        float[] values = new float[SIZE * SIZE];
        for (int j = 0; j < SIZE; j++)
            for (int i = 0; i < SIZE; i++)
                values[j * SIZE + i] = f.cell(x0 + i, z0 + j);
        long[] src = f.sources().stream().mapToLong(BlockPos::asLong).toArray();
        return new FalloutMapPayload(x0, z0, SIZE, values,
                f.windX(), f.windZ(), plr.getX(), plr.getZ(), src);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
