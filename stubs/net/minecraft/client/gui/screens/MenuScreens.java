// Stand-in for Minecraft: the screen factory of each menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.IContainerFactory;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null) throw new IllegalStateException("Duplicate screen for " + type);
    }

    /** The factory registered for the menu type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> ScreenConstructor<T, ?> getConstructor(MenuType<T> type) {
        return (ScreenConstructor<T, ?>) SCREENS.get(type);
    }

    /**
     * The client's side of the open-screen packet: builds the client copy of the menu (from the extra
     * data, through the type's factory), makes it the player's open menu and opens its screen.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AbstractContainerMenu create(MenuType<?> type, Minecraft mc, int id, Component title, RegistryFriendlyByteBuf data) {
        AbstractContainerMenu menu = type.constructor() instanceof IContainerFactory<?> f
                ? f.create(id, mc.player.getInventory(), data) : type.create(id, mc.player.getInventory());
        ScreenConstructor factory = SCREENS.get(type);
        // The menu becomes the player's open one even when no screen is registered, unlike
        // Minecraft, which then only logs a warning.
        mc.player.containerMenu = menu;
        if (factory != null) mc.setScreen(factory.create(menu, mc.player.getInventory(), title));
        return menu;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
