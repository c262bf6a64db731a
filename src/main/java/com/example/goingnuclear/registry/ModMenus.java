package com.example.goingnuclear.registry;

import com.example.goingnuclear.desk.ControlDeskMenu;
import com.example.goingnuclear.desk.ControlPanelMenu;
import com.example.goingnuclear.desk.NozzleLinkMenu;

import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu types for the desk, nozzle link and control panel screens.
 */
public class ModMenus {
    public static final DeferredRegister<net.minecraft.world.inventory.MenuType<?>> MENUS =
            DeferredRegister.create(net.minecraft.core.registries.Registries.MENU, "goingnuclear");

    /**
     * IMenuTypeExtension.create uses a factory that reads extra buffer data, so fromNetwork must
     * read exactly what the server writes when opening the menu.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<ControlDeskMenu>> CONTROL_DESK =
            MENUS.register("control_desk", () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension.create(ControlDeskMenu::fromNetwork));

    /**
     * Registry names here are the ids the client matches against; renaming one breaks screen
     * registration on the client.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<NozzleLinkMenu>> NOZZLE_LINK =
            MENUS.register("nozzle_link", () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension.create(NozzleLinkMenu::fromNetwork));

    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<ControlPanelMenu>> CONTROL_PANEL =
            MENUS.register("control_panel", () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension.create(ControlPanelMenu::fromNetwork));
}
