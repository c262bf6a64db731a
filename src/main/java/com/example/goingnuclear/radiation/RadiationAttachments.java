package com.example.goingnuclear.radiation;

import com.example.goingnuclear.GoingNuclear;
import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Per-player radiation readings, written by RadiationHandler once a second. */
public final class RadiationAttachments {
    private RadiationAttachments() {
    }

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
        DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, GoingNuclear.MODID);

    /** Accumulated dose in mSv; saved with the player, so it resumes after a reload. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Float>> DOSE_MSV = ATTACHMENTS.register("dose_msv",
        () -> AttachmentType.builder(() -> 0f).serialize(Codec.FLOAT).build());

    /** Unshielded dose rate around the player in µSv/s (what a Geiger counter reads). */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Float>> AMBIENT_USV = ATTACHMENTS.register("ambient_usv",
        () -> AttachmentType.builder(() -> 0f).build());

    /** Dose rate after suit protection in µSv/s. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Float>> EFFECTIVE_USV = ATTACHMENTS.register("effective_usv",
        () -> AttachmentType.builder(() -> 0f).build());

    /** Sends the three readings to the player's own client, where the HUD and the Geiger clicks read them. */
    public static void sync(Player plr) {
        // Does nothing for a client-side player, since only a server player can be sent to.
        if (plr instanceof ServerPlayer sp)
            PacketDistributor.sendToPlayer(sp, new Sync(sp.getData(DOSE_MSV.get()),
                sp.getData(AMBIENT_USV.get()), sp.getData(EFFECTIVE_USV.get())));
    }

    /** Server to client: the readings of the receiving player. */
    public record Sync(float dose, float ambient, float effective) implements CustomPacketPayload {
        public static final Type<Sync> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(GoingNuclear.MODID, "radiation"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC = StreamCodec.of(
            (buf, p) -> {
                // The order is dose, ambient, effective, matching the reader and the record.
                buf.writeFloat(p.dose); buf.writeFloat(p.ambient); buf.writeFloat(p.effective);
            },
            buf -> new Sync(buf.readFloat(), buf.readFloat(), buf.readFloat()));

        /** Stores the readings on the client player. */
        public void apply(Player plr) {
            // Overwrites the client's copies, so the client never sums doses itself.
            plr.setData(DOSE_MSV.get(), dose);
            plr.setData(AMBIENT_USV.get(), ambient);
            plr.setData(EFFECTIVE_USV.get(), effective);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
