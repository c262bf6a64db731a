/*
 * Keeps a per-stack design flag, "Rbmk", in the stack's custom data. Right-clicking air flips the
 * flag and shows the new design on the action bar. Right-clicking a block passes the position
 * beside the clicked face, the player, a sneak-driven hot flag and the design to
 * ReactorBuilder.start. Only the server changes the flag or starts a build, and the tooltip reads
 * the same flag, so it names the design the next build will use. The private helpers look up
 * blocks by id in the create namespace, set block-state properties from strings and place blocks
 * at offsets from an origin.
 */
package com.example.goingnuclear.item;

import com.example.goingnuclear.reactor.ReactorPortBlock;
import com.example.goingnuclear.reactor.ReactorPortKind;
import com.example.goingnuclear.registry.ModBlocks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The Reactor Creator: a wand that starts building a reactor next to the
 * clicked block. Using it in the air toggles between the BWR and RBMK designs.
 */
public class ReactorCreatorItem extends Item {

    public ReactorCreatorItem(Properties properties) {
        super(properties);
    }

    // ----- Create blocks, looked up by id -----
    private static Block create(String name) {
        // Resolves the block by registry id in the "create" namespace, so the result depends on
        // what is registered under that id.
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", name));
    }

    // ----- block-state property setting by name -----
    private static BlockState with(BlockState st, String name, String val) {
        // Looks the property up by name on this block's state definition; when the block has no
        // such property, the state comes back unchanged.
        Property<?> p = st.getBlock().getStateDefinition().getProperty(name);
        return p == null ? st : set(st, p, val);
    }

    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> p, String val) {
        // Parses the string through the property, for example "true" for a boolean property. A
        // value that does not parse leaves the state as it was. The type parameter ties the parsed
        // value to the property so setValue can accept it.
        return p.getValue(val).map(v -> state.setValue(p, v)).orElse(state);
    }

    private static BlockState nozzle(ReactorPortKind kind) {
        // Default nozzle state with its MODE property set to the given port kind.
        return ModBlocks.REACTOR_NOZZLE.get().defaultBlockState().setValue(ReactorPortBlock.MODE, kind);
    }

    /** The wand's chosen design: false = BWR (default), true = RBMK. */
    public static boolean rbmk(ItemStack stk) {
        // A missing custom-data component and a missing key both read as false, so a new wand
        // starts on BWR. copyTag hands back a copy, so reading never alters the stack.
        CustomData d = stk.get(DataComponents.CUSTOM_DATA);
        return d != null && d.copyTag().getBoolean("Rbmk");
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level lvl, Player plr, InteractionHand hand) {
        // Using it in the air toggles the design.
        ItemStack stack = plr.getItemInHand(hand);
        if (!lvl.isClientSide) {
            // Stores the opposite of the current flag, so a fresh wand switches to RBMK on its
            // first use.
            boolean now = !rbmk(stack);
            // CustomData.update copies the tag, applies the change and writes the result back into
            // the stack's component.
            CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putBoolean("Rbmk", now));
            plr.displayClientMessage(Component.translatable("item.goingnuclear.reactor_creator.design",
                    Component.translatable(now ? "item.goingnuclear.reactor_creator.rbmk"
                            : "item.goingnuclear.reactor_creator.bwr")), true);
        }
        return InteractionResultHolder.sidedSuccess(stack, lvl.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level lvl = ctx.getLevel();
        // The client only reports success so the hand swings; all building is left to the server.
        if (lvl.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // The origin is the block adjacent to the clicked face, so clicking the top of a block at
        // y=64 gives y=65.
        BlockPos o = ctx.getClickedPos().relative(ctx.getClickedFace());
        // Sneaking starts the build hot.
        boolean hot = ctx.getPlayer() != null && ctx.getPlayer().isShiftKeyDown();
        // At this point the level is server-side and is cast to ServerLevel. A missing player, or
        // one that is not a ServerPlayer, is passed as null. The design is read from the stack in
        // the hand that was used.
        ReactorBuilder.start((ServerLevel) lvl, o,
                ctx.getPlayer() instanceof ServerPlayer sp ? sp : null, hot, rbmk(ctx.getItemInHand()));
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("item.goingnuclear.reactor_creator.tip1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.goingnuclear.reactor_creator.tip2").withStyle(ChatFormatting.DARK_GRAY));
        // Shows the design from the same flag that use() flips.
        tooltip.add(Component.translatable("item.goingnuclear.reactor_creator.design",
                Component.translatable(rbmk(stack) ? "item.goingnuclear.reactor_creator.rbmk"
                        : "item.goingnuclear.reactor_creator.bwr")).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("item.goingnuclear.reactor_creator.tip3").withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Places one block of the reactor at a local offset from the footprint origin. */
    private static void put(Level lvl, BlockPos origin, int x, int y, int z, BlockState state) {
        // The offsets are added to the origin, so (0,0,0) is the origin itself; UPDATE_ALL
        // notifies neighbours and clients for each block.
        lvl.setBlock(origin.offset(x, y, z), state, Block.UPDATE_ALL);
    }
}
