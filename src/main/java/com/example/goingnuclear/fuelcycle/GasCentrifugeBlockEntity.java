/*
 * Runs a cascade formed by a vertical stack of centrifuge entities. The bottom one, found by
 * master(), owns the tanks and the process state. Each stage's fluid handler routes to the
 * master's feed, product and tails tanks: feed fills only through the bottom, product drains from
 * the top, and tails drain from the bottom. Only the bottom stage ticks the process. Every 20
 * ticks it counts up to 12 stacked stages and checks that all of them spin fast enough. When
 * enrichment is 3 or more, it splits up to 20 mB of feed into product and tails. Running state,
 * enrichment, stage count and all three tanks are synced to clients for the goggle tooltip.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.machine.Spillable;
import com.example.goingnuclear.radiation.RadioSources;
import com.example.goingnuclear.radiation.RadioactiveSource;
import com.example.goingnuclear.reactor.NuclearFuel;
import com.example.goingnuclear.registry.ModFluids;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

public class GasCentrifugeBlockEntity extends KineticBlockEntity
        implements RadioactiveSource, Spillable {
    /**
     * Returned as the stress impact whatever the current speed.
     */
    public static final float IMPACT_PER_RPM = 8f;
    /**
     * Every counted stage must turn at least this fast, in either direction.
     */
    public static final float MIN_SPEED = 128f;
    public static final float ALPHA = 1.3f;
    /**
     * Stages above the twelfth are not counted and take no part in speed checks.
     */
    public static final int MAX_STAGES = 12;
    /**
     * Feed consumed per 20-tick step, at most.
     */
    private static final int FEED_PER_SECOND = 20;

    /**
     * Each tank accepts one fluid. The handler's drain(FluidStack) uses these validators to choose
     * between product and tails.
     */
    private final FluidTank feed = new FluidTank(4000,
            fluid -> fluid.getFluid() == ModFluids.URANYL_NITRATE.get());
    private final FluidTank product = new FluidTank(4000,
            fluid -> fluid.getFluid() == ModFluids.ENRICHED_URANYL_NITRATE.get());
    private final FluidTank tails = new FluidTank(4000,
            fluid -> fluid.getFluid() == ModFluids.DEPLETED_URANYL_NITRATE.get());

    private float lastEnrichment;
    private int stages;
    private boolean running;
    private int timer;

    public GasCentrifugeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    private boolean isCentrifuge(BlockPos pos) {
        return level != null && level.getBlockEntity(pos) instanceof GasCentrifugeBlockEntity;
    }

    public boolean isBottom() {
        return !isCentrifuge(worldPosition.below());
    }

    public boolean isTop() {
        return !isCentrifuge(worldPosition.above());
    }

    @Nullable
    public GasCentrifugeBlockEntity master() {
        BlockPos pos = worldPosition;
        while (isCentrifuge(pos.below()))
            pos = pos.below();
        return level != null && level.getBlockEntity(pos) instanceof GasCentrifugeBlockEntity master ? master : null;
    }

    @Override
    public float calculateStressApplied() {
        this.lastStressApplied = IMPACT_PER_RPM;
        return IMPACT_PER_RPM;
    }

    public IFluidHandler handler() {
        // Each call resolves the master again, so adding or removing stages changes routing at
        // once.
        return new IFluidHandler() {
            @Override
            public int getTanks() {
                return 3;
            }

            @Override
            public FluidStack getFluidInTank(int index) {
                GasCentrifugeBlockEntity master = master();
                if (master == null)
                    return FluidStack.EMPTY;
                return index == 0 ? master.feed.getFluid()
                        : index == 1 ? master.product.getFluid() : master.tails.getFluid();
            }

            @Override
            public int getTankCapacity(int index) {
                return 4000;
            }

            @Override
            public boolean isFluidValid(int index, FluidStack stack) {
                // Only tank 0 takes fluid, and only through the bottom stage.
                return index == 0 && isBottom() && stack.getFluid() == ModFluids.URANYL_NITRATE.get();
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                GasCentrifugeBlockEntity master = master();
                if (master == null || !isBottom())
                    return 0;
                return master.feed.fill(resource, action);
            }

            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                GasCentrifugeBlockEntity master = master();
                if (master == null)
                    return FluidStack.EMPTY;
                // A one-stage cascade is both top and bottom, so product is matched before tails.
                if (isTop() && master.product.isFluidValid(resource))
                    return master.product.drain(resource, action);
                if (isBottom() && master.tails.isFluidValid(resource))
                    return master.tails.drain(resource, action);
                return FluidStack.EMPTY;
            }

            @Override
            public FluidStack drain(int maxDrain, FluidAction action) {
                GasCentrifugeBlockEntity master = master();
                if (master == null)
                    return FluidStack.EMPTY;
                // At the top, product is drained first. If it is empty, a stage that is also the
                // bottom falls through to tails.
                if (isTop()) {
                    FluidStack out = master.product.drain(maxDrain, action);
                    if (!out.isEmpty())
                        return out;
                }
                return isBottom() ? master.tails.drain(maxDrain, action) : FluidStack.EMPTY;
            }
        };
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server-side bottom stage runs the process, so each cascade steps exactly once.
        if (level == null || level.isClientSide || !isBottom())
            return;
        if (++timer % 20 != 0) {
            // Between steps a running cascade still syncs its clients every 10 ticks.
            if (running && timer % 10 == 0)
                sendData();
            return;
        }

        int count = 0;
        boolean fast = true;
        BlockPos pos = worldPosition;
        // Counts contiguous centrifuges upward from this one. fast stays true only if every
        // counted stage meets MIN_SPEED. For example, five stages with the third at 64 RPM leave
        // fast false, so nothing is processed.
        while (count < MAX_STAGES && level.getBlockEntity(pos) instanceof GasCentrifugeBlockEntity centrifuge) {
            count++;
            fast &= Math.abs(centrifuge.getSpeed()) >= MIN_SPEED;
            pos = pos.above();
        }
        stages = count;

        // The cascade must spin fast enough and have feed in the tank.
        boolean now = fast && feed.getFluidAmount() > 0;
        if (now) {
            float enrichment = NuclearFuel.enrichmentAfter(count, ALPHA);
            lastEnrichment = enrichment;
            int take = Math.min(FEED_PER_SECOND, feed.getFluidAmount());
            // Below 3 the enrichment is still recorded for the tooltip, but no fluid moves.
            if (enrichment >= 3f) {
                // The fixed values 0.711 and 0.25 go to NuclearFuel.productFraction together with
                // the reached enrichment.
                float productFraction = NuclearFuel.productFraction(0.711f, enrichment, 0.25f);
                int prod = Math.round(take * productFraction);
                // Tails are computed as the remainder, so prod plus waste always equals take. For
                // example, take 20 with a fraction of 0.1 gives 2 product and 18 tails.
                int waste = take - prod;
                // Both outputs must have room for the whole step; otherwise the step is skipped
                // and the feed stays.
                if (product.getCapacity() - product.getFluidAmount() >= prod
                        && tails.getCapacity() - tails.getFluidAmount() >= waste) {
                    feed.drain(take, IFluidHandler.FluidAction.EXECUTE);
                    product.fill(new FluidStack(ModFluids.ENRICHED_URANYL_NITRATE.get(), prod),
                            IFluidHandler.FluidAction.EXECUTE);
                    tails.fill(new FluidStack(ModFluids.DEPLETED_URANYL_NITRATE.get(), waste),
                            IFluidHandler.FluidAction.EXECUTE);
                }
            } else {
                lastEnrichment = enrichment;
            }
        }
        // Clients are synced every step while the cascade runs, and when it stops.
        if (now || running) {
            // When processing stops, running goes from true to false here, and one last packet
            // tells clients.
            running = now;
            sendData();
        }
        setChanged();
    }

    @Override
    public int radioactiveVolume() {
        // This is the sum of this entity's own three tanks; spills and emission use it.
        return feed.getFluidAmount() + product.getFluidAmount() + tails.getFluidAmount();
    }

    @Override
    public RadioSources.Emission emission() {
        int mb = radioactiveVolume();
        if (mb <= 0)
            return RadioSources.Emission.NONE;
        // Activity scales at 300,000 per mB. For example, 1000 mB gives 3.0e8 as the first
        // argument.
        return new RadioSources.Emission(mb * 300_000.0, 0L, 0.0, 0.10, 0.10, false);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        // Upper stages keep no process state, so the tooltip shows the master's values.
        GasCentrifugeBlockEntity master = master();
        if (master == null)
            return true;
        tooltip.add(Component.literal("    ").append(Component.translatable("block.goingnuclear.gas_centrifuge")));
        tooltip.add(row("fuelcycle.goingnuclear.stages", String.valueOf(master.stages), ChatFormatting.AQUA));
        // Green marks the same 3 threshold that allows processing.
        tooltip.add(row("fuelcycle.goingnuclear.enrichment",
                String.format("%.2f %%", master.lastEnrichment),
                master.lastEnrichment >= 3f ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        tooltip.add(row("fuelcycle.goingnuclear.feed", master.feed.getFluidAmount() + " mB", ChatFormatting.YELLOW));
        tooltip.add(row("fuelcycle.goingnuclear.product", master.product.getFluidAmount() + " mB", ChatFormatting.GREEN));
        tooltip.add(row("fuelcycle.goingnuclear.tails", master.tails.getFluidAmount() + " mB", ChatFormatting.GRAY));
        return true;
    }

    private static Component row(String key, String val, ChatFormatting color) {
        return Component.literal("     ")
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": "))
                .append(Component.literal(val).withStyle(color));
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Running, enrichment and stage count are saved so the tooltip reads them after a reload
        // or a client sync.
        tag.putBoolean("Running", running);
        tag.putFloat("Enrichment", lastEnrichment);
        tag.putInt("Stages", stages);
        // Tank contents go into client packets too, so the goggles show them.
        tag.put("Feed", saveTank(feed, registries));
        tag.put("Product", saveTank(product, registries));
        tag.put("Tails", saveTank(tails, registries));
    }

    private static CompoundTag saveTank(FluidTank tank, HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tank.writeToNBT(registries, tag);
        return tag;
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        running = tag.getBoolean("Running");
        lastEnrichment = tag.getFloat("Enrichment");
        stages = tag.getInt("Stages");
        feed.readFromNBT(registries, tag.getCompound("Feed"));
        product.readFromNBT(registries, tag.getCompound("Product"));
        tails.readFromNBT(registries, tag.getCompound("Tails"));
    }
}
