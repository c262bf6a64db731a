/*
 * Connects a reactor port block to the tank of an assembled reactor controller and passes fluid
 * and item input and output through to it. The tank used depends on the port's mode, and every
 * other game tick the port exchanges fluid with the blocks around it. The port stores only the
 * controller position and looks the controller up again on every access, so a broken or
 * unassembled controller makes every handler read empty and refuse transfers. A static set of
 * loaded server-side ports, each holding a two-item link pair, lets linked() find the nearest
 * reactor whose port carries matching items. The venting flag is saved, and it is the only value
 * synced to clients.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.desk.NozzleLinkMenu;
import com.example.goingnuclear.hazard.Condensation;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class ReactorPortBlockEntity extends BlockEntity implements MenuProvider {
    // Server-side ports currently loaded; each carries a two-slot link pair
    // that lets a matching pair elsewhere find this port's reactor.
    private static final Set<ReactorPortBlockEntity> LINKED = ConcurrentHashMap.newKeySet();
    /**
     * Range in blocks. It is compared squared (65536) against distSqr, so no square root is taken.
     */
    private static final double LINK_RANGE = 256.0;

    /**
     * Each slot holds at most one item, and any change marks the block entity dirty so the pair is
     * saved with it.
     */
    public final ItemStackHandler link = new ItemStackHandler(2) {
        @Override public int getSlotLimit(int slot) { return 1; }
        @Override protected void onContentsChanged(int slot) { setChanged(); }
    };

    /**
     * Two empty stacks match, but an empty stack never matches a non-empty one. Non-empty stacks
     * compare item and components, and count is ignored.
     */
    private static boolean same(ItemStack a, ItemStack b) {
        return a.isEmpty() ? b.isEmpty() : ItemStack.isSameItemSameComponents(a, b);
    }

    /**
     * The reactor a port with this exact link pair points at, if its
     * controller is still loaded. Among valid matches the nearest one within
     * range is taken.
     */
    @Nullable
    public static ReactorControllerBlockEntity linked(Level lvl, BlockPos from, ItemStack a, ItemStack b) {
        // A query whose two stacks are both empty matches nothing, so ports with no link items are
        // never paired.
        if (a.isEmpty() && b.isEmpty()) return null;
        ReactorControllerBlockEntity best = null;
        // bd starts at the squared range and drops to each accepted candidate's distance, so later
        // matches must be at least as close. Candidates at distSqr 400 and then 100 give bd 400
        // and then 100, and the second wins; a tie also replaces.
        double bd = LINK_RANGE * LINK_RANGE;
        for (ReactorPortBlockEntity p : LINKED) {
            // Skips ports in another level, removed ports and ports with no controller set.
            if (p.level != lvl || p.isRemoved() || p.controllerPos == null) continue;
            if (!same(p.link.getStackInSlot(0), a) || !same(p.link.getStackInSlot(1), b)) continue;
            double d = p.worldPosition.distSqr(from);
            if (d > bd) continue;
            // Loaded check is per candidate: an unloaded reactor is only skipped.
            if (!lvl.isLoaded(p.controllerPos)) continue;
            // bd is lowered only when a live controller block entity is actually found, so a port
            // whose controller block has gone cannot shrink the search radius.
            if (lvl.getBlockEntity(p.controllerPos) instanceof ReactorControllerBlockEntity c && !c.isRemoved()) {
                bd = d;
                best = c;
            }
        }
        return best;
    }

    /**
     * Only server copies are registered. Removal on setRemoved and on chunk unload keeps the set
     * limited to loaded ports.
     */
    @Override public void onLoad() { super.onLoad(); if (level != null && !level.isClientSide) LINKED.add(this); }
    @Override public void setRemoved() { LINKED.remove(this); super.setRemoved(); }
    @Override public void onChunkUnloaded() { LINKED.remove(this); super.onChunkUnloaded(); }

    @Override public Component getDisplayName() { return Component.translatable("gui.goingnuclear.nozzle_link.title"); }
    /**
     * The menu is given this port's own link handler, so edits in the screen directly change the
     * pair that linked() compares.
     */
    @Override public AbstractContainerMenu createMenu(int wid, Inventory inv, Player p) {
        return new NozzleLinkMenu(wid, inv, worldPosition, link);
    }

    // Most fluid moved per neighbour on each transfer tick.
    private static final int PUSH_PER_TICK = 4000;

    /** Null unless a controller has been set. */
    @Nullable private BlockPos controllerPos;
    /**
     * Changed through setVenting, cleared when the controller is unset, saved, and the only field
     * in the client update tag.
     */
    private boolean venting;

    public ReactorPortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REACTOR_PORT.get(), pos, state);
    }

    /**
     * A block state without the MODE property is treated as COLD_LEG.
     */
    public ReactorPortKind kind() {
        return getBlockState().hasProperty(ReactorPortBlock.MODE)
                ? getBlockState().getValue(ReactorPortBlock.MODE) : ReactorPortKind.COLD_LEG;
    }

    @Nullable
    public IFluidHandler getFluidHandler() {
        // The same handler instance is returned for all four modes, and it resolves the backing
        // tank from the mode on each call.
        return switch (kind()) {
            // RELIEF exposes no handler; it only pushes out in serverTick.
            case COLD_LEG, HOT_LEG, FUEL, WASTE -> fluids;
            default -> null;
        };
    }

    // Passthrough to the controller tanks — see getFluidHandler.
    private final IFluidHandler fluids = new IFluidHandler() {
        // Resolved on every call with no caching, so a controller that is broken or reassembled
        // takes effect at once. RELIEF maps to the steam tank for serverTick's own use.
        @Nullable private FluidTank tank() {
            ReactorControllerBlockEntity r = controller();
            if (r == null) return null;
            return switch (kind()) {
                case COLD_LEG -> r.coldBuffer;
                case HOT_LEG -> r.outBuffer;
                case FUEL -> r.fuel;
                case WASTE -> r.waste;
                case RELIEF -> r.steam;
                default -> null;
            };
        }
        // COLD_LEG and FUEL only accept fluid and refuse drains. HOT_LEG, WASTE and RELIEF only
        // give fluid out, because fill and isFluidValid reject them.
        private boolean fillOnly() { return kind() == ReactorPortKind.COLD_LEG || kind() == ReactorPortKind.FUEL; }
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int t) { FluidTank ft = tank(); return ft == null ? FluidStack.EMPTY : ft.getFluid(); }
        @Override public int getTankCapacity(int t) { FluidTank ft = tank(); return ft == null ? 0 : ft.getCapacity(); }
        // MOX passes even if the fuel tank's own check would reject it, because fill converts it
        // before it reaches the tank.
        @Override public boolean isFluidValid(int t, FluidStack s) { FluidTank ft = tank(); return ft != null && fillOnly() && (ft.isFluidValid(s) || isMox(s)); }
        @Override public int fill(FluidStack res, FluidAction a) {
            FluidTank ft = tank();
            if (ft == null || !fillOnly()) return 0;
            boolean mox = isMox(res);
            // MOX is stored as enriched uranyl nitrate of the same amount; 1000 mB of MOX becomes
            // up to 1000 mB of nitrate, depending on free space.
            FluidStack in = mox ? new FluidStack(ModFluids.ENRICHED_URANYL_NITRATE.get(), res.getAmount()) : res;
            int moved = ft.fill(in, a);
            // Only an executed FUEL fill is reported, with the amount actually moved, passing 4.5f
            // and 1f for MOX or 4.0f and 0f otherwise. Simulated fills report nothing.
            if (moved > 0 && a.execute() && kind() == ReactorPortKind.FUEL) {
                var r = controller();
                if (r != null) r.onFuelAdded(moved, mox ? 4.5f : 4.0f, mox ? 1f : 0f);
            }
            return moved;
        }
        @Override public FluidStack drain(FluidStack res, FluidAction a) {
            FluidTank ft = tank();
            // Refused for fill-only modes and when no controller resolves.
            return ft == null || fillOnly() ? FluidStack.EMPTY : ft.drain(res, a);
        }
        @Override public FluidStack drain(int amt, FluidAction a) {
            FluidTank ft = tank();
            return ft == null || fillOnly() ? FluidStack.EMPTY : ft.drain(amt, a);
        }
    };

    // One-slot leftover for item-based fills: a bottle/bucket put into slot 0
    // fills the tank and leaves its empty here; further inserts wait until the
    // empty is extracted from slot 1.
    private ItemStack leftover = ItemStack.EMPTY;

    /**
     * Slot 0 takes items and always reads empty. Slot 1 only shows and gives out the leftover
     * container.
     */
    private final IItemHandler items = new IItemHandler() {
        @Override public int getSlots() { return 2; }
        @Override public ItemStack getStackInSlot(int slot) { return slot == 1 ? leftover : ItemStack.EMPTY; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return slot == 0; }
        @Override public int getSlotLimit(int slot) { return 1; }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean sim) {
            // Refuses while a leftover is waiting, so a second container cannot overwrite the
            // first one's empty.
            if (slot != 0 || stack.isEmpty() || !leftover.isEmpty()) return stack;

            ReactorControllerBlockEntity r = controller();
            if (r == null) return stack;

            FluidStack fill = FluidStack.EMPTY;
            ItemStack byproduct = ItemStack.EMPTY;
            Item item = stack.getItem();
            // Each accepted item maps to a fixed fluid and amount: 250 for the bottle and 1000 for
            // each bucket. Any other item, or an item in the wrong mode, leaves fill empty and the
            // stack is returned whole.
            if (kind() == ReactorPortKind.FUEL && item == ModItems.ENRICHED_URANYL_NITRATE_BOTTLE.get()) {
                fill = new FluidStack(ModFluids.ENRICHED_URANYL_NITRATE.get(), 250);
                byproduct = new ItemStack(Items.GLASS_BOTTLE);
            } else if (kind() == ReactorPortKind.FUEL && item == ModItems.ENRICHED_URANYL_NITRATE_BUCKET.get()) {
                fill = new FluidStack(ModFluids.ENRICHED_URANYL_NITRATE.get(), 1000);
                byproduct = new ItemStack(Items.BUCKET);
            } else if (kind() == ReactorPortKind.FUEL && item == ModItems.MOX_SOLUTION_BUCKET.get()) {
                // This stays MOX here, and the fluids handler does the conversion and the fuel
                // report.
                fill = new FluidStack(ModFluids.MOX_SOLUTION.get(), 1000);
                byproduct = new ItemStack(Items.BUCKET);
            } else if (kind() == ReactorPortKind.COLD_LEG && item == Items.WATER_BUCKET) {
                fill = new FluidStack(Fluids.WATER, 1000);
                byproduct = new ItemStack(Items.BUCKET);
            } else if (kind() == ReactorPortKind.COLD_LEG && item == ModItems.PRIMARY_COOLANT_COLD_BUCKET.get()) {
                fill = new FluidStack(ModFluids.PRIMARY_COOLANT_COLD.get(), 1000);
                byproduct = new ItemStack(Items.BUCKET);
            }

            if (fill.isEmpty()) return stack;
            // All or nothing: if only 600 of a bucket's 1000 would fit, the item is refused and
            // the tank is untouched.
            if (fluids.fill(fill, IFluidHandler.FluidAction.SIMULATE) < fill.getAmount()) return stack;
            // A simulated insert returns the same shortened stack without touching the tank or
            // leftover, so it predicts what execute would do.
            if (!sim) {
                fluids.fill(fill, IFluidHandler.FluidAction.EXECUTE);
                leftover = byproduct;
                setChanged();
            }
            // The input is copied before shrinking so the caller's stack is not changed. One item
            // is used per call, whatever the count.
            ItemStack rest = stack.copy();
            rest.shrink(1);
            return rest;
        }
        // The requested amount is ignored, and the whole one-item leftover is returned.
        @Override public ItemStack extractItem(int slot, int amt, boolean sim) {
            if (slot != 1 || leftover.isEmpty()) return ItemStack.EMPTY;
            ItemStack out = leftover.copy();
            if (!sim) { leftover = ItemStack.EMPTY; setChanged(); }
            return out;
        }
    };

    @Nullable
    public IItemHandler getItemHandler() {
        // Only modes that accept fluid get the item handler.
        return kind() == ReactorPortKind.FUEL || kind() == ReactorPortKind.COLD_LEG ? items : null;
    }

    public boolean isVenting() { return venting; }
    public void setVenting(boolean v) {
        // An unchanged value does nothing, which avoids a save and a packet. With no level the
        // flag is not set at all.
        if (venting == v || level == null) return;
        venting = v;
        setChanged();
        // Sync the venting flag to clients.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    public void setController(@Nullable BlockPos pos) {
        controllerPos = pos;
        // Unlinking also clears venting, which sends its own client update.
        if (pos == null) setVenting(false);
        setChanged();
    }

    /**
     * Looked up in the level on every call, and a null result here is what makes every handler in
     * this class do nothing.
     */
    @Nullable
    private ReactorControllerBlockEntity controller() {
        if (controllerPos == null || level == null) return null;
        if (!(level.getBlockEntity(controllerPos) instanceof ReactorControllerBlockEntity rc)
                || !rc.isAssembled()) return null; // missing or unassembled controller
        return rc;
    }

    // Every other tick: COLD_LEG pulls fluid from non-reactor neighbours into
    // the controller; HOT_LEG, WASTE and RELIEF push their tank out to them.
    public static void serverTick(Level level, BlockPos pos, BlockState state, ReactorPortBlockEntity be) {
        // The mode is read once per tick, and COLD_LEG and the output modes each run only on even
        // game ticks.
        ReactorPortKind kind = be.kind();

        if (kind == ReactorPortKind.COLD_LEG) {
            if (level.getGameTime() % 2L != 0) return;
            for (Direction side : Direction.values()) {
                BlockPos nbr = pos.relative(side);
                // Reactor parts next to the port are skipped, so fluid is never exchanged with the
                // reactor's own blocks.
                if (level.getBlockState(nbr).getBlock() instanceof ReactorPart) continue;
                // The neighbour is queried from the side facing this port.
                IFluidHandler ext = level.getCapability(Capabilities.FluidHandler.BLOCK, nbr, side.getOpposite());
                if (ext == null) continue;
                // Simulates a drain of up to 4000, checks it, fills for real, and only then drains
                // the neighbour by the amount taken. If the neighbour offers 4000 and the tank
                // takes 1500, the neighbour loses 1500.
                FluidStack offer = ext.drain(PUSH_PER_TICK, IFluidHandler.FluidAction.SIMULATE);
                if (offer.isEmpty() || !be.fluids.isFluidValid(0, offer)) continue;
                int took = be.fluids.fill(offer, IFluidHandler.FluidAction.EXECUTE);
                // Draining by fluid stack means only the fluid that was offered leaves the
                // neighbour.
                if (took > 0) ext.drain(new FluidStack(offer.getFluidHolder(), took), IFluidHandler.FluidAction.EXECUTE);
            }
            return;
        }

        if (kind != ReactorPortKind.HOT_LEG && kind != ReactorPortKind.WASTE && kind != ReactorPortKind.RELIEF) return;
        if (level.getGameTime() % 2L != 0) return;

        IFluidHandler self = be.fluids; // reads empty when no controller is attached
        // An empty tank, including the case of no controller, ends the tick early.
        if (self.getFluidInTank(0).isEmpty()) return;

        for (Direction side : Direction.values()) {
            BlockPos nbr = pos.relative(side);
            if (level.getBlockState(nbr).getBlock() instanceof ReactorPart) continue;
            IFluidHandler ext = level.getCapability(Capabilities.FluidHandler.BLOCK, nbr, side.getOpposite());
            if (ext == null) continue;
            // Simulated again for each side, so each neighbour sees what earlier sides left. Up to
            // 4000 can go per side, so up to 24000 per run. A dry tank ends the whole tick.
            FluidStack offer = self.drain(PUSH_PER_TICK, IFluidHandler.FluidAction.SIMULATE);
            if (offer.isEmpty()) return;
            int took = ext.fill(offer, IFluidHandler.FluidAction.EXECUTE);
            if (took > 0) {
                self.drain(took, IFluidHandler.FluidAction.EXECUTE);
                // Only RELIEF output reports the receiving position to Condensation.
                if (kind == ReactorPortKind.RELIEF) Condensation.track(level, nbr);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg);
        // Written only when set, and loadAdditional reads a missing key as null.
        if (controllerPos != null) tag.put("Controller", NbtUtils.writeBlockPos(controllerPos));
        tag.putBoolean("Venting", venting);
        tag.put("Link", link.serializeNBT(reg));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);
        // A missing or unreadable position gives null.
        controllerPos = tag.contains("Controller")
                ? NbtUtils.readBlockPos(tag, "Controller").orElse(null) : null;
        venting = tag.getBoolean("Venting");
        // If the key is absent, the link pair keeps its current contents.
        if (tag.contains("Link")) link.deserializeNBT(reg, tag.getCompound("Link"));
    }

    // Only the venting flag is sent to clients.
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider reg) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Venting", venting);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's contents, and setVenting's sendBlockUpdated is what
        // sends it.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private boolean isMox(FluidStack s) {
        // Always false for ports that are not FUEL, so COLD_LEG never gets the MOX bypass in
        // isFluidValid.
        return kind() == ReactorPortKind.FUEL && s.getFluid() == ModFluids.MOX_SOLUTION.get();
    }
}
