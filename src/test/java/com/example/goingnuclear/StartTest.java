/*
 * Starts the host once for each test instance, then checks three things after loading: every
 * static DeferredHolder field on the listed registry classes resolves to an entry, the main
 * creative tab shows exactly the items of all tab sections in their order, and three commands
 * answer in chat.
 */
package com.example.goingnuclear;

import com.example.goingnuclear.registry.*;
import host.Host;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** The mod loads in the host as FML loads it, and its tab and commands work. */
class StartTest {
    private final Host host = Host.start();

    @Test
    void everyRegisteredEntryExistsAfterLoading() throws Exception {
        for (Class<?> c : List.of(ModBlocks.class, ModItems.class, ModBlockEntities.class, ModFluids.class, ModMenus.class,
                ModSounds.class, ModStructures.class, ModFeatures.class, GoingNuclear.class))
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && DeferredHolder.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    assertNotNull(((DeferredHolder<?, ?>) f.get(null)).get(), c.getSimpleName() + "." + f.getName());
                }
    }

    @Test
    void creativeTabListsEverySection() {
        CreativeModeTab tab = GoingNuclear.MAIN_TAB.get();
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, null));
        // A LinkedHashSet keeps first-seen order and drops repeats, so an item listed in two
        // sections is expected once, at its first place; the tab's display list must match it
        // exactly, order included.
        Set<Item> expected = new LinkedHashSet<>();
        for (TabSections.Section s : TabSections.SECTIONS) s.items().forEach(i -> expected.add(i.get().asItem()));
        assertEquals(List.copyOf(expected), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void commandsAnswer() {
        host.command("/nuclearfallout");
        assertEquals("Fallout released at your position", lastChat());
        host.command("/argus status");
        assertTrue(lastChat().startsWith("No reactor"), lastChat());
        host.command("/nuclearcavern");
        assertTrue(lastChat().contains("avern"), lastChat());
    }

    private String lastChat() {
        // The newest chat line is the reply to the last command.
        var chat = host.player.getChat();
        return chat.get(chat.size() - 1).getString();
    }
}
