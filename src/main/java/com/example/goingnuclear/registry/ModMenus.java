/*
 * Registers three menu types in a deferred menu register. Each is created through NeoForge's
 * IMenuTypeExtension, so the client-side menu is built by that menu's fromNetwork factory from the
 * extra data the server sends when it opens the menu.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.desk.ControlDeskMenu;
import com.example.goingnuclear.desk.ControlPanelMenu;
import com.example.goingnuclear.desk.NozzleLinkMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {
    /**
     * The menu types exist only once this register fires. The typed holders below then give direct
     * access, for example CONTROL_DESK.get() yields a MenuType<ControlDeskMenu>.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "goingnuclear");

    public static final DeferredHolder<MenuType<?>, MenuType<ControlDeskMenu>> CONTROL_DESK =
            MENUS.register("control_desk", () -> IMenuTypeExtension.create(ControlDeskMenu::fromNetwork));

    public static final DeferredHolder<MenuType<?>, MenuType<NozzleLinkMenu>> NOZZLE_LINK =
            MENUS.register("nozzle_link", () -> IMenuTypeExtension.create(NozzleLinkMenu::fromNetwork));

    public static final DeferredHolder<MenuType<?>, MenuType<ControlPanelMenu>> CONTROL_PANEL =
            MENUS.register("control_panel", () -> IMenuTypeExtension.create(ControlPanelMenu::fromNetwork));
}
