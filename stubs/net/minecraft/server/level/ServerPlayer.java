// Stand-in for Minecraft: a player on the server; what it is told is kept and printed.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Stands in for the game's server player: where the game sends chat, menu openings and closings to
 * the client as packets, this one keeps the messages and reaches the client copy in the same
 * process directly.
 */
public class ServerPlayer extends Player implements CommandSource {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final List<Component> chat = new ArrayList<>();
    private Component actionBar;
    private GameType gameMode = GameType.SURVIVAL;
    private final int permissionLevel;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(EntityType.PLAYER, level, name);
        this.permissionLevel = permissionLevel;
    }

    /** The player's tick, between the player tick events. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (containerMenu != null) {
            containerMenu.broadcastChanges();
            if (!containerMenu.stillValid(this)) closeContainer();
        }
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public PlayerAdvancements getAdvancements() { return advancements; }

    public void setGameMode(GameType mode) {
        gameMode = mode;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        getAbilities().mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), permissionLevel, this);
    }

    /** Chat lines are kept (see getChat) and printed; the action bar keeps only the latest line. */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) actionBar = message;
        else chat.add(message);
        System.out.println("[" + getScoreboardName() + (overlay ? " action bar] " : " chat] ") + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    public List<Component> getChat() { return chat; }

    public Component getActionBar() { return actionBar; }

    @Override
    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, buf -> { }); }

    /**
     * Opens the provider's menu on the server and, as the open-screen packet does, this player's
     * client copy of it (built from the extra data written here) with its screen.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        extraData.accept(buf);
        containerMenu = menu;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getUUID().equals(getUUID())) {
            menu.remote = MenuScreens.create(menu.getType(), mc, containerCounter, provider.getDisplayName(), buf);
            menu.broadcastChanges();
        }
        return OptionalInt.of(containerCounter);
    }

    /** Closes the menu on the server, and on this player's client when it shows that menu. */
    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        if (menu == null) return;
        // Null here means no menu is open, unlike the game, where this field falls back to the
        // player's own inventory menu and is never null.
        containerMenu = null;
        menu.removed(this);
        Minecraft mc = Minecraft.getInstance();
        if (menu.remote != null && mc.player != null && mc.player.containerMenu == menu.remote) mc.player.closeContainer();
    }
}
