// Stand-in for Create: Redstone Link networks, one per level and frequency pair.
package com.simibubi.create.content.redstone.link;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.createmod.catnip.data.Couple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class RedstoneLinkNetworkHandler {
    /** Links hear transmitters within this many blocks. */
    private static final int RANGE = 256;

    private final Map<LevelAccessor, Map<Couple<Frequency>, Set<IRedstoneLinkable>>> networks = new WeakHashMap<>();

    private Set<IRedstoneLinkable> network(LevelAccessor level, Couple<Frequency> key) {
        return networks.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    public void addToNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        network(level, actor.getNetworkKey()).add(actor);
        updateNetworkOf(level, actor);
    }

    public void removeFromNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        Set<IRedstoneLinkable> net = network(level, actor.getNetworkKey());
        net.remove(actor);
        if (net.isEmpty()) networks.get(level).remove(actor.getNetworkKey());
        else update(net);
    }

    /** Every listener on the actor's frequency receives the strongest transmitter in range. */
    public void updateNetworkOf(LevelAccessor level, IRedstoneLinkable actor) {
        update(network(level, actor.getNetworkKey()));
    }

    private static void update(Set<IRedstoneLinkable> net) {
        net.removeIf(a -> !a.isAlive());
        for (IRedstoneLinkable rx : net) {
            if (!rx.isListening()) continue;
            int power = 0;
            for (IRedstoneLinkable tx : net) {
                // The range is fixed here, where Create takes the link range from its server
                // config.
                if (!tx.isListening() && tx.getLocation().distSqr(rx.getLocation()) < (double) RANGE * RANGE) {
                    power = Math.max(power, tx.getTransmittedStrength());
                }
            }
            rx.setReceivedStrength(power);
        }
    }

    /** One frequency item: links match by item and components, never by count. */
    public static class Frequency {
        private final ItemStack stack;

        private Frequency(ItemStack stack) {
            this.stack = stack;
        }

        public static Frequency of(ItemStack stack) {
            return new Frequency(stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Frequency f && (stack.isEmpty() ? f.stack.isEmpty()
                    : ItemStack.isSameItemSameComponents(stack, f.stack));
        }

        @Override
        public int hashCode() {
            return stack.isEmpty() ? 0 : stack.getItem().hashCode();
        }
    }
}
