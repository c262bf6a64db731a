// Stand-in for FML's loader and the server console: loads the mod, starts the overworld with one operator player, ticks at 20 TPS and runs console lines as that player's commands.
package host;

import com.example.goingnuclear.GoingNuclear;
import com.simibubi.create.AllBlockEntityTypes;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class Host {
    private static Host instance;

    public final ModContainer container;
    public final MinecraftServer server;
    public final ServerLevel overworld;
    public final ServerPlayer player;
    /** The resource packs that mods offer to the client (its pack screen lists them). */
    public final AddPackFindersEvent clientPacks = new AddPackFindersEvent(PackType.CLIENT_RESOURCES);

    /** Loads the mod once per JVM, as FML does, and starts the server with its player. */
    public static synchronized Host start() {
        if (instance == null) instance = new Host();
        return instance;
    }

    private Host() {
        Mixins.install("goingnuclear.mixins.json");
        // The update checker asks the local stand-in server (stubs/host/updates.json) unless pointed elsewhere.
        if (System.getProperty("goingnuclear.updateUrl") == null) System.setProperty("goingnuclear.updateUrl", UpdateServer.start());
        container = new ModContainer(GoingNuclear.MODID, "1.0.0");
        for (String id : List.of("minecraft", "neoforge", "create")) ModList.get().add(new ModContainer(id, "0"));
        ModList.get().add(container);
        IEventBus bus = container.getEventBus();
        new GoingNuclear(bus, container);
        for (Class<?> c : modClasses()) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            // Registered on both sides and for any mod id; FML skips subscribers whose dist or mod
            // id does not match.
            if (s != null) (s.bus() == EventBusSubscriber.Bus.MOD ? bus : NeoForge.EVENT_BUS).register(c);
        }
        // Registries in their order (NeoForge's own are listed once their class is loaded).
        NeoForgeRegistries.FLUID_TYPES.getClass();
        com.simibubi.create.AllBlocks.register();
        for (Registry<?> r : BuiltInRegistries.REGISTRY) bus.post(new RegisterEvent(r.key(), r));
        RegisterCapabilitiesEvent caps = new RegisterCapabilitiesEvent();
        // Create's own provider (the tank), then the mod's.
        caps.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllBlockEntityTypes.FLUID_TANK.get(),
                (tank, side) -> tank.getControllerBE().getTankInventory());
        bus.post(caps);
        bus.post(new RegisterPayloadHandlersEvent());
        // Client and server events are posted in one process, unlike FML, which posts client setup
        // only on a client.
        bus.post(new FMLClientSetupEvent());
        bus.post(new RegisterMenuScreensEvent());
        bus.post(new EntityRenderersEvent.RegisterRenderers());
        bus.post(new RegisterGuiLayersEvent());
        bus.post(new RegisterClientExtensionsEvent());
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB)
            bus.post(new BuildCreativeModeTabContentsEvent(BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow()));
        bus.post(clientPacks);

        server = new MinecraftServer(0L);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        overworld = server.overworld();
        player = new ServerPlayer(overworld, "Player", 4);
        player.setPos(0.5, overworld.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5);
        server.getPlayerList().placeNewPlayer(player);
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(Level.OVERWORLD, server.registryAccess(), 0L);
        mc.player = new LocalPlayer(mc.level, "Player");
        mc.player.setUUID(player.getUUID());
    }

    /** One game tick: the server, then the client. */
    public void tick() {
        server.tickServer();
        Minecraft.getInstance().tick();
    }

    /** Runs a typed line as the player's command. */
    public void command(String line) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /**
     * A right click with the main hand on a face of the block at pos, as the game runs it: the
     * block's useItemOn, then useWithoutItem (skipped when sneaking with an item in hand), then the
     * item's useOn (a block item places its block against that face).
     */
    public InteractionResult useOn(BlockPos pos, Direction face) {
        ItemStack stack = player.getMainHandItem();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false);
        BlockState state = overworld.getBlockState(pos);
        if (!(player.isShiftKeyDown() && !stack.isEmpty())) {
            ItemInteractionResult r = state.useItemOn(stack, overworld, player, InteractionHand.MAIN_HAND, hit);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult r2 = state.useWithoutItem(overworld, player, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /**
     * The player breaks the block at pos, as the game does: the block's playerWillDestroy, then its
     * removal (the stand-in has no loot tables, so nothing else drops).
     */
    public boolean breakBlock(BlockPos pos) {
        BlockState state = overworld.getBlockState(pos);
        if (state.isAir()) return false;
        state.getBlock().playerWillDestroy(overworld, pos, state, player);
        return overworld.removeBlock(pos, false);
    }

    /** A right click in the air with the main hand's item. */
    public InteractionResult use() {
        return player.getMainHandItem().use(overworld, player, InteractionHand.MAIN_HAND).getResult();
    }

    /** Places a block item as the player does, against the top of the block below pos. */
    public void place(BlockPos pos, ItemLike item) {
        ItemStack held = player.getMainHandItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        useOn(pos.below(), Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
    }

    /** The mod's classes, found in the folder (or jar) that holds GoingNuclear. */
    private static List<Class<?>> modClasses() {
        try {
            Path root = Path.of(GoingNuclear.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // A jar yields no classes here, so its event subscribers go unregistered; FML finds
            // them in jars too.
            if (!Files.isDirectory(root)) return List.of();
            try (var files = Files.walk(root.resolve("com/example/goingnuclear"))) {
                return files.map(p -> root.relativize(p).toString()).filter(p -> p.endsWith(".class"))
                        .map(p -> p.substring(0, p.length() - 6).replace(File.separatorChar, '.'))
                        .map(Host::load).toList();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list the mod's classes", e);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server console: each line of standard input is a command; ends after the input does. */
    public static void main(String[] args) throws Exception {
        Host host = start();
        Queue<String> lines = new ConcurrentLinkedQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) if (!l.isBlank()) lines.add(l.trim());
            } catch (Exception ignored) {
            }
        });
        console.setDaemon(true);
        console.start();
        System.out.println("Going Nuclear is running. Type a command (/argus status, /nuclearcavern, /nuclearfallout).");
        int afterEnd = 0;
        while (afterEnd < 20) {
            long next = System.nanoTime() + 50_000_000L;
            for (String l; (l = lines.poll()) != null; ) host.command(l);
            host.tick();
            if (!console.isAlive() && lines.isEmpty()) afterEnd++;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        System.exit(0);
    }
}
