/*
 * Drives the mod's hand-held items as the shared host's player: Geiger counter, dosimeter,
 * radiation scanner, purification core and lead armour, plus the data and tooltips on radioactive
 * stacks. Each test resets the player with Bench.player, sets dose, effects, blocks or fallout,
 * then ticks or uses the item through the host. Results are read from the action bar, chat,
 * attachments, advancements, tooltips, attributes or the client screen. After each test the player
 * is restored and the client screen is closed, since the scanner test opens one. Fallout released
 * here is cleared again, either by the test or by the purification core.
 */
package com.example.goingnuclear.item;

import com.example.goingnuclear.client.FalloutMapScreen;
import com.example.goingnuclear.hazard.Bench;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.radiation.RadioactiveData;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;
import com.example.goingnuclear.world.Fallout;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The hand-held items as a player uses them, and what radioactive stacks carry. */
class ItemsTest {
    private final ServerLevel level = Bench.HOST.overworld;

    @AfterEach
    void restore() {
        Bench.restore();
        // Closes any screen a test opened, so the next test's screen checks start from none.
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Bench.player selects slot 0 and the main hand is that slot, so the item is what the player
     * is holding.
     */
    private ServerPlayer holding(BlockPos at, Item item) {
        ServerPlayer p = Bench.player(at);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return p;
    }

    @Test
    void geigerCounterShowsTheRateOnlyWhileHeld() {
        ServerPlayer p = holding(new BlockPos(5200, 0, 300), ModItems.GEIGER_COUNTER.get());
        // The source is 64 raw uranium in slot 5, carried but not held.
        p.getInventory().setItem(5, new ItemStack(ModItems.RAW_URANIUM.get(), 64));
        Bench.ticks(40);
        float rate = p.getData(RadiationAttachments.AMBIENT_USV.get());
        // The action bar must match the item's own formatting of the very rate the player's
        // attachment holds.
        assertEquals("Dose rate: " + GeigerCounterItem.format(rate), p.getActionBar().getString());
        assertTrue(rate > 20 && rate < 500, "gold band " + rate);
        assertTrue(Bench.awarded(p, "geiger"));
        // Blanks the action bar, so the empty check below proves no new reading was sent once the
        // counter was put away.
        p.displayClientMessage(Component.empty(), true);
        // Slot 1 is empty, so the counter is no longer in hand.
        p.getInventory().selected = 1;
        Bench.ticks(20);
        assertEquals("", p.getActionBar().getString());
    }

    @Test
    void dosimeterTellsTheDoseAndItsStage() {
        ServerPlayer p = holding(new BlockPos(5200, 0, 320), ModItems.DOSIMETER.get());
        // 2500 mSv, which the dosimeter reports below as 2.50 Sv.
        p.setData(RadiationAttachments.DOSE_MSV.get(), 2500f);
        int before = p.getChat().size();
        assertTrue(Bench.HOST.use().consumesAction());
        // Only the chat lines this use added are kept.
        List<Component> chat = p.getChat().subList(before, p.getChat().size());
        assertEquals("Dose: 2.50 Sv", chat.get(0).getString());
        assertEquals("1 Sv or more: radiation sickness, no healing", chat.get(1).getString());
        assertTrue(Bench.awarded(p, "dosimeter"));
    }

    @Test
    void radiationScannerOpensTheFalloutMapOnTheClient() {
        BlockPos at = new BlockPos(5200, 0, -3300);
        holding(at, ModItems.RADIATION_SCANNER.get());
        // Fallout is cleared after a single tick and before the assertion, so a failing check
        // leaves none behind.
        Fallout.get(level).release(at, 2500);
        Bench.HOST.use();
        Bench.ticks(1);
        Fallout.get(level).clearAround(at.getX(), at.getZ(), 400);
        assertInstanceOf(FalloutMapScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void purificationCoreClearsDoseContaminationAndFalloutThenCoolsDown() {
        BlockPos at = new BlockPos(5200, 0, -3600);
        ServerPlayer p = holding(at, ModItems.PURIFICATION_CORE.get());
        p.setData(RadiationAttachments.DOSE_MSV.get(), 500f);
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
        BlockPos spot = at.offset(10, 0, -6);
        level.setBlock(spot, ModBlocks.CONTAMINATION.get().defaultBlockState(), 3);
        Fallout.get(level).release(at, 2500);

        // One use must reset the dose to 0, remove poison, grant regeneration, remove the
        // contamination block 10 blocks away and clear fallout at the player's column.
        assertTrue(Bench.HOST.use().consumesAction());
        assertEquals(0f, p.getData(RadiationAttachments.DOSE_MSV.get()));
        assertFalse(p.hasEffect(MobEffects.POISON));
        assertTrue(p.hasEffect(MobEffects.REGENERATION));
        assertTrue(level.getBlockState(spot).isAir());
        assertEquals(0f, Fallout.get(level).at(at.getX(), at.getZ()));
        // The single contamination block placed above must be the one counted.
        assertTrue(p.getActionBar().getString().startsWith("Cleared 1 contamination blocks and "), p.getActionBar().getString());
        // A use costs one point of durability.
        assertEquals(1, p.getMainHandItem().getDamageValue());

        // A second use during the cooldown fails.
        assertEquals(InteractionResult.FAIL, Bench.HOST.use());
        Bench.ticks(PurificationCoreItem.COOLDOWN_TICKS);
        // Eight uses in all: the last one breaks the core.
        p.getMainHandItem().setDamageValue(7);
        assertTrue(Bench.HOST.use().consumesAction());
        assertTrue(p.getMainHandItem().isEmpty());
    }

    @Test
    void radioactiveStacksAreStampedOnceAndShowTheirActivity() {
        ServerPlayer p = Bench.player(new BlockPos(5200, 0, 340));
        ItemStack raw = new ItemStack(ModItems.RAW_URANIUM.get(), 2);
        p.getInventory().setItem(3, raw);
        Bench.ticks(1);
        // The stamp must be there within one tick of the stack entering the inventory.
        RadioactiveData stamp = raw.get(RadioactiveData.TYPE.get());
        assertNotNull(stamp);
        Bench.ticks(5);
        // Five more ticks leave the same stamp, so it is applied only once.
        assertEquals(stamp, raw.get(RadioactiveData.TYPE.get()));

        List<Component> tip = new ArrayList<>();
        // appendHoverText adds only the item's own lines, without the name line getTooltipLines
        // adds.
        raw.getItem().appendHoverText(raw, Item.TooltipContext.EMPTY, tip, TooltipFlag.NORMAL);
        assertEquals(List.of("Activity: 500 MBq", "Enrichment: 0.711 % U-235", "Solid"), tip.stream().map(Component::getString).toList());
    }

    @Test
    void aModItemsOwnTooltipLineStandsUnderItsNameAndAVanillaItemGetsNone() {
        List<String> geiger = new ItemStack(ModItems.GEIGER_COUNTER.get())
                .getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
        assertEquals(List.of("Geiger Counter", "Shows the ambient radiation rate while held."), geiger);
        // A vanilla bucket's tooltip holds nothing but its name.
        assertEquals(1, new ItemStack(Items.BUCKET).getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).size());
    }

    @Test
    void leadArmourSlowsAndTakingItOffRestoresSpeed() {
        ServerPlayer p = Bench.player(new BlockPos(5200, 0, 360));
        var speed = p.getAttribute(Attributes.MOVEMENT_SPEED);
        double base = speed.getValue();
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.LEAD_CHESTPLATE.get()));
        p.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.LEAD_LEGGINGS.get()));
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));
        Bench.ticks(20);
        // The three pieces together take 7 % off the base speed, within 1e-9.
        assertEquals(base * (1 - 0.07), speed.getValue(), 1e-9);
        // Clears the armour slots too, so all three pieces come off at once.
        p.getInventory().clearContent();
        Bench.ticks(20);
        assertEquals(base, speed.getValue(), 1e-9);
    }
}
