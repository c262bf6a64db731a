package com.example.goingnuclear.reactor;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The five wireless channels of a panel or desk on Create's Redstone Link network. Each channel
 * takes its frequency from a pair of slots: scram, rods_in and rods_out listen and act on the
 * reactor; alarm and power transmit its state to every receiver of their frequency.
 */
public class LinkChannels {
    /**
     * The order is a contract, since isListening treats indices below ALARM as receivers. SCRAM,
     * RODS_IN and RODS_OUT listen, while ALARM and POWER transmit.
     */
    private static final int SCRAM = 0, RODS_IN = 1, RODS_OUT = 2, ALARM = 3, POWER = 4;
    private static final int CHANNELS = 5;
    /** Rods move this far each ROD_PERIOD ticks while a rod channel is held. */
    private static final int ROD_STEP = 10;
    private static final int ROD_PERIOD = 20;

    private final BlockEntity owner;
    private final ItemStackHandler freq;
    private final int firstSlot;
    private final Channel[] channels = new Channel[CHANNELS];

    public LinkChannels(BlockEntity owner, ItemStackHandler freq) {
        this(owner, freq, 0);
    }

    /** @param firstSlot the slot of channel 0's first frequency item; channel i uses firstSlot + 2i and the next. */
    public LinkChannels(BlockEntity owner, ItemStackHandler freq, int firstSlot) {
        this.owner = owner;
        this.freq = freq;
        this.firstSlot = firstSlot;
        // Channel i reads slots firstSlot + 2i and firstSlot + 2i + 1.
        for (int i = 0; i < CHANNELS; i++) channels[i] = new Channel(i);
    }

    /**
     * Takes a channel off its old frequency after its slots changed; the next tick joins the new
     * one.
     */
    public void relink(int channel) {
        // Indices outside 0..4 are ignored.
        if (channel >= 0 && channel < CHANNELS) channels[channel].leave();
    }

    public void unregisterAll() {
        for (Channel c : channels) c.leave();
    }

    /**
     * Joins channels that are not on the network yet (also after a load, which relinks nothing),
     * sends the outputs and applies the inputs to the reactor. A redstone signal at the owner
     * counts as a held SCRAM input.
     */
    public void tick(ServerLevel level, @Nullable ReactorControllerBlockEntity reactor, boolean redstone, int timer) {
        for (Channel c : channels) {
            // A pair with both slots empty tries again every tick. That costs only two slot reads.
            if (c.level == null) c.join(level);
        }
        // The alarm goes out at full strength 15 or at 0.
        channels[ALARM].send(reactor != null && reactor.alarm() ? 15 : 0);
        // Power goes out as 0..15 of rated flux, read only while someone set that channel.
        channels[POWER].send(reactor != null && reactor.isAssembled() && channels[POWER].level != null
                ? Math.round(Math.min(1f, reactor.snapshot().flux()) * 15f) : 0);
        if (reactor == null) return;
        // Held inputs act like held buttons: a SCRAM is renewed while the signal stays, the rods
        // step once a second.
        if (redstone || channels[SCRAM].received > 0) reactor.remoteScram();
        // A held rod channel moves the rods 10 per 20 ticks, so 30 after three seconds. Holding
        // both in and out cancels.
        if (timer % ROD_PERIOD == 0) {
            if (channels[RODS_IN].received > 0) reactor.changeInsertion(ROD_STEP);
            if (channels[RODS_OUT].received > 0) reactor.changeInsertion(-ROD_STEP);
        }
    }

    /** One channel as a Redstone Link: a receiver for the inputs, a transmitter for the outputs. */
    private final class Channel implements IRedstoneLinkable {
        private final int index;
        /** The level whose network holds this channel, null while off the network. */
        @Nullable private LevelAccessor level;
        private Couple<Frequency> key;
        private int received, transmitted;

        Channel(int index) {
            this.index = index;
        }

        /** A pair with both slots empty stays off the network, as a nozzle link pair does. */
        void join(ServerLevel lvl) {
            ItemStack a = freq.getStackInSlot(firstSlot + 2 * index);
            ItemStack b = freq.getStackInSlot(firstSlot + 2 * index + 1);
            if (a.isEmpty() && b.isEmpty()) return;
            // Each slot's item becomes one frequency of the pair, and an empty slot gives its own
            // frequency.
            key = Couple.create(Frequency.of(a), Frequency.of(b));
            level = lvl;
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(lvl, this);
        }

        void leave() {
            if (level != null) {
                LevelAccessor lvl = level;
                // level is cleared before removal, so isAlive is already false while the network
                // handles it.
                level = null;
                Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(lvl, this);
            }
            // Clearing received stops a channel off the network from acting on its last input.
            received = 0;
            transmitted = 0;
        }

        void send(int strength) {
            // Only a change is pushed, so a steady output does not update the network every tick.
            if (level == null || strength == transmitted) return;
            transmitted = strength;
            Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, this);
        }

        @Override
        public int getTransmittedStrength() {
            // Receivers never transmit, so an input channel cannot drive its own frequency.
            return isListening() ? 0 : transmitted;
        }

        @Override
        public void setReceivedStrength(int power) {
            if (isListening()) received = power;
        }

        @Override
        public boolean isListening() {
            return index < ALARM;
        }

        @Override
        public boolean isAlive() {
            // After the owner is removed the network sees the channel as dead.
            return level != null && !owner.isRemoved();
        }

        @Override
        public Couple<Frequency> getNetworkKey() {
            return key;
        }

        @Override
        public BlockPos getLocation() {
            return owner.getBlockPos();
        }
    }
}
