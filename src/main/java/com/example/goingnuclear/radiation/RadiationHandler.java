package com.example.goingnuclear.radiation;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.compat.SableCompat;
import com.example.goingnuclear.item.HazmatArmorItem;
import com.example.goingnuclear.reactor.Radiation;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.world.Fallout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Dose pipeline, player-local and once per second:
 *
 * <ol>
 *   <li>Sum contributions: carried items, nearby item entities, radioactive
 *       blocks, container contents and radioactive block entities, fallout
 *       and nearby reactors. Each nearby emitter is a point source: activity
 *       divided by r², multiplied by the line-of-sight transmission.</li>
 *   <li>Integrate: dose += effective rate after suit protection, minus the
 *       configured recovery, then the configured half-life erodes it.</li>
 *   <li>Sickness at dose thresholds: nausea and weakness (100 mSv), hunger,
 *       stronger weakness and no healing (1 Sv), wither (4 Sv), stronger
 *       wither (6 Sv).</li>
 * </ol>
 */
public final class RadiationHandler {
    private RadiationHandler() {
    }

    /** Beta point-source dose-rate constant. */
    private static final double BETA_CONSTANT = 6.0e-7;

    /** Alpha (inhaled dust) internal dose-rate constant. */
    private static final double ALPHA_INHALED_CONSTANT = 2.0e-7;

    /** Assumed distance of carried items from the body. */
    private static final double CARRY_DISTANCE = 0.5;

    /** Half-width of the cube scanned for radioactive blocks. */
    private static final int ORE_SCAN_RADIUS = 6;

    /** Id of the movement speed modifier applied by worn suit pieces. */
    private static final ResourceLocation LEAD_SLOWDOWN =
        ResourceLocation.fromNamespaceAndPath("goingnuclear", "lead_suit_slowdown");

    /** Unshielded dose rates one player is exposed to, in µSv/s. */
    public record Exposure(double gamma, double beta, double inhaled) {
        public double ambient() {
            return gamma + beta + inhaled;
        }
    }

    /** Sum a per-piece selector over the equipped Hazmat suit, capped at 1. */
    private static double suitSum(Player plr, ToDoubleFunction<HazmatArmorItem.Suit> selector) {
        // Pieces add up: a suit with 0.25 gamma per piece gives 1.0 with all four worn, 0.5 with
        // two.
        double sum = 0.0;
        for(EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (plr.getItemBySlot(slot).getItem() instanceof HazmatArmorItem t) {
                sum += selector.applyAsDouble(t.suit());
            }
        }

        // The cap keeps (1 - protection) in the dose formula at zero or above, whatever the
        // per-piece shares add to.
        return Math.min(1, sum);
    }

    /** Inhaled alpha protection: needs a Hazmat helmet, which alone gives at least half. */
    public static double alphaProtection(Player plr) {
        // Without a Hazmat helmet the inhaled term passes through in full, even if the other three
        // pieces are worn.
        if (!(plr.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof HazmatArmorItem))
            return 0;
        // With a helmet, a suit whose alpha shares add to 0.2 still gives 0.5; shares adding to
        // 0.8 give 0.8.
        return Math.max(0.5, suitSum(plr, s -> s.alpha));
    }

    public static double betaProtection(Player plr) {
        // Each piece adds its beta share; the sum is capped at 1 by suitSum, so a full suit never
        // drives the beta term negative.
        return suitSum(plr, s -> s.beta);
    }

    public static double gammaProtection(Player player) {
        return suitSum(player, s -> s.gamma);
    }

    /** Mean of beta and gamma protection. */
    public static float protection(Player plr) {
        return (float) ((betaProtection(plr) + gammaProtection(plr)) / 2);
    }

    public static Exposure exposure(Player plr) {
        Level level = plr.level();
        long now = level.getGameTime();
        double scale = Config.DOSE_TIME_SCALE.get();
        double gamma = 0, beta = 0, inhaled = 0;

        // 1) Inventory and offhand at a fixed carry distance (squared here).
        //    Stacks self-shield, so a full stack doses less than its count.
        final double carryDistSq = 0.25;
        if (Config.ITEM_RADIATION.get())
            for(var stacks : List.of(plr.getInventory().items, plr.getInventory().offhand))
                for(var stk : stacks) {
                    var e = RadioSources.of(stk, now);
                    if (e.isNone())
                        continue;

                    // RadioSources.of already multiplies activity by count, so this divides by
                    // count and multiplies by sqrt(count): a stack of 64 at 2.5e8 Bq each counts
                    // as 8 items, 2000 MBq.
                    double mbq = e.activityBq() / 1.0e6
                        * RadiationPhysics.stackSelfShield(stk.getCount())
                        / Math.max(1, stk.getCount());

                    gamma += RadiationPhysics.GAMMA_CONSTANT * scale * mbq * e.gamma() / carryDistSq;
                    beta  += BETA_CONSTANT * scale * mbq * e.beta() / carryDistSq;
                    // Only dust has an inhaled term, and it has no distance falloff or
                    // transmission, since it is taken as inside the body.
                    if (e.dust())
                        inhaled += ALPHA_INHALED_CONSTANT * scale * mbq * e.alpha();
                }

        // Transmission targets the eye, not the centre.
        Vec3 eye = plr.getEyePosition();

        // 2) Dropped items within 8 blocks — point sources, attenuated by
        //    whatever lies between them and the eye.
        if (Config.ITEM_RADIATION.get()) {
            for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, plr.getBoundingBox().inflate(8.0))) {
                var stk = item.getItem();
                var e = RadioSources.of(stk, now);
                if (e.isNone())
                    continue;

                // Raising the item by 0.2 keeps the line-of-sight start above the floor it rests
                // on, so that block is not counted as shielding.
                double[] r = pointSource(level, e, item.position().add(0, 0.2, 0), eye,
                    scale * RadiationPhysics.stackSelfShield(stk.getCount()) / stk.getCount());
                gamma += r[0];
                beta  += r[1];
            }
        }

        // 3) Radioactive blocks nearby, from a per-player cached scan.
        if (Config.ITEM_RADIATION.get()) {
            BlockPos origin = plr.blockPosition();
            // The cached list can be up to 60 ticks old; each position is rechecked here, so a
            // mined ore block stops counting at once.
            for(BlockPos pos : oreNear(level, plr, origin)) {
                var e = RadioSources.ofState(level.getBlockState(pos));
                if (e.isNone())
                    continue;
                double[] r = pointSource(level, e, Vec3.atCenterOf(pos), eye, scale);
                gamma += r[0];
                beta  += r[1];
            }

            // 4) Block entities in the player's chunk and its neighbours:
            //    container contents within 8 blocks at half strength,
            //    radioactive sources within 24 blocks.
            int cx = origin.getX() >> 4, cz = origin.getZ() >> 4;
            for(int dx = -1; dx <= 1; dx++)
                for(int dz = -1; dz <= 1; dz++) {
                    // getChunkNow does not load chunks; unloaded neighbours are skipped rather
                    // than forced in.
                    var chunk = level.getChunkSource().getChunkNow(cx + dx, cz + dz);
                    if (chunk == null)
                        continue;

                    for(var be : chunk.getBlockEntities().values()) {
                        // A RadioactiveSource that is also a Container is dosed only through
                        // emission(), never through its slots, so it is not counted twice.
                        if (be instanceof Container container
                            && !(be instanceof RadioactiveSource)
                            && be.getBlockPos().distSqr(origin) <= 64) {
                            Vec3 at = Vec3.atCenterOf(be.getBlockPos());
                            for(int i = 0; i < container.getContainerSize(); i++) {
                                var stk = container.getItem(i);
                                // Empty slots skip the lookup entirely; null here only means an
                                // empty slot.
                                var e = stk.isEmpty() ? null : RadioSources.of(stk, now);
                                if (e == null || e.isNone())
                                    continue;

                                double[] r = pointSource(level, e, at, eye,
                                    scale * 0.5 * RadiationPhysics.stackSelfShield(stk.getCount()) / stk.getCount());
                                gamma += r[0];
                                beta  += r[1];
                            }
                        } else if (be instanceof RadioactiveSource src
                            && be.getBlockPos().distSqr(origin) <= 24 * 24) {
                            var e = src.emission();
                            if (e.isNone())
                                continue;
                            double[] r = pointSource(level, e, Vec3.atCenterOf(be.getBlockPos()), eye, scale);
                            gamma += r[0];
                            beta  += r[1];
                        }
                    }
                }
        }

        // 5) Fallout. Open sky takes the full deposit; sheltered players
        //    get 20%.
        if (level instanceof ServerLevel sl && sl.dimension() == Level.OVERWORLD) {
            double f = Fallout.get(sl).at(plr.getX(), plr.getZ());
            if (f > 0) {
                // The sky check uses the block above the feet, so a player standing in water or
                // under one slab reads as sheltered.
                double open = level.canSeeSky(plr.blockPosition().above()) ? 1.0 : 0.2;
                gamma += f * scale * open;
            }
        }

        // 6) Reactors within 64 blocks when radiation effects are enabled:
        //    inverse-square falloff, with at least 3% transmission.
        for(var reactor : Config.RADIATION_EFFECTS.get()
            ? Radiation.nearbyReactors(level, plr.blockPosition(), 64.0)
            : List.<ReactorControllerBlockEntity>of()) {
            Vec3 core = Vec3.atCenterOf(reactor.getBlockPos());
            // The eye is mapped into the reactor's local frame, so the distance and transmission
            // are measured in that frame.
            Vec3 near = SableCompat.toLocal(level, reactor.getBlockPos(), eye);
            // The 1-block floor caps inverse-square at 1, so standing inside the core does not
            // blow up the rate.
            double d = Math.max(1, core.distanceTo(near));
            // The 3% floor means reactors within 64 blocks always dose, however thick the
            // shielding.
            double t = Math.max(0.03, RadiationPhysics.transmission(level, core, near, RadiationPhysics.RadiationType.GAMMA));
            gamma += reactor.getRadiation() * 5.0 / (d * d) * t;
        }

        return new Exposure(gamma, beta, inhaled);
    }

    /**
     * Per-player cache of the radioactive block scan, reused for 60 ticks
     * while the player stays within two blocks of where it was taken.
     */
    private record OreScan(BlockPos at, long time, List<BlockPos> found) {
    }

    private static final Map<UUID, OreScan> ORE_SCANS = new ConcurrentHashMap<>();

    private static List<BlockPos> oreNear(Level level, Player plr, BlockPos origin) {
        long now = level.getGameTime();
        OreScan s = ORE_SCANS.get(plr.getUUID());
        // A cached scan is reused only when both hold: under 60 ticks old and the player within
        // sqrt(4) = 2 blocks of the scan origin.
        if (s != null && now - s.time() < 60 && s.at().distSqr(origin) <= 4.0)
            return s.found();

        List<BlockPos> found = new ArrayList<>();
        // The cube is 13 blocks on a side, 2197 block-state reads per fresh scan.
        for(BlockPos pos : BlockPos.betweenClosed(origin.offset(-ORE_SCAN_RADIUS, -ORE_SCAN_RADIUS, -ORE_SCAN_RADIUS),
                origin.offset(ORE_SCAN_RADIUS, ORE_SCAN_RADIUS, ORE_SCAN_RADIUS)))
            if (!RadioSources.ofState(level.getBlockState(pos)).isNone())
                found.add(pos.immutable());

        ORE_SCANS.put(plr.getUUID(), new OreScan(origin, now, found));
        return found;
    }

    /** One emitter, line-of-sight attenuated: {gamma, beta} in µSv/s at {to}. */
    private static double[] pointSource(Level level, RadioSources.Emission e, Vec3 from, Vec3 to, double scale) {
        // The 0.3 floor bounds inverse-square at about 11x the 1 m rate for sources at the eye.
        double d = Math.max(RadiationPhysics.MIN_DISTANCE, from.distanceTo(to));
        double mbq = e.activityBq() / 1.0e6;
        double tg = RadiationPhysics.transmission(level, from, to, RadiationPhysics.RadiationType.GAMMA);
        double tb = RadiationPhysics.transmission(level, from, to, RadiationPhysics.RadiationType.BETA);
        return new double[]{RadiationPhysics.GAMMA_CONSTANT * scale * mbq * e.gamma() / (d * d) * tg,
                            BETA_CONSTANT * scale * mbq * e.beta() / (d * d) * tb};
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post ev) {
        var plr = ev.getEntity();
        // The dose pipeline runs on the server only, once every 20 ticks; each integration step
        // counts as one second.
        if (plr.level().isClientSide || plr.tickCount % 20 != 0)
            return;
        // Creative and spectator players read zero; their dose is left as is.
        if (plr.isCreative() || plr.isSpectator()) {
            // Only the readings are zeroed; DOSE_MSV is untouched, so switching back to survival
            // resumes the stored dose.
            plr.setData(RadiationAttachments.AMBIENT_USV.get(), 0f);
            plr.setData(RadiationAttachments.EFFECTIVE_USV.get(), 0f);
            applyLeadSlowdown(plr);
            return;
        }

        var exp = exposure(plr);
        // The suit reduces the dose, not the ambient reading.
        double effective = exp.gamma() * (1 - gammaProtection(plr))
            + exp.beta() * (1 - betaProtection(plr))
            + exp.inhaled() * (1 - alphaProtection(plr));

        float dose = plr.getData(RadiationAttachments.DOSE_MSV.get());
        // effective is µSv/s and the dose is mSv, so dividing by 1000 adds one second's dose.
        // Recovery is taken before the decay and may push the value below zero until the clamp
        // below.
        dose += (float)(effective / 1000.0) - Config.DOSE_RECOVERY_MSV_PER_SECOND.get().floatValue();

        double halfLife = Config.DOSE_HALF_LIFE_SECONDS.get();
        // One second of decay: with a 60 s half-life the dose is multiplied by 0.5^(1/60), about
        // 0.9885. A half-life of zero or less turns decay off.
        if (halfLife > 0)
            dose *= (float) Math.pow(0.5, 1.0 / halfLife);

        // Clamped after both recovery and decay, so the stored dose never goes negative.
        dose = Math.max(0, dose);
        plr.setData(RadiationAttachments.AMBIENT_USV.get(), (float) exp.ambient());
        plr.setData(RadiationAttachments.EFFECTIVE_USV.get(), (float) effective);
        plr.setData(RadiationAttachments.DOSE_MSV.get(), dose);
        RadiationAttachments.sync(plr);

        applySickness(plr, dose);
        applyLeadSlowdown(plr);
    }

    private static void applySickness(Player plr, float doseMsv) {
        if (doseMsv >= 100) {
            plr.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 160, 0, false, false, true));
            // Weakness is level 0 from 100 mSv and level 1 from 1000 mSv. Durations outlast the
            // 20-tick interval, so effects stay on while the dose stays high.
            plr.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, doseMsv >= 1000 ? 1 : 0, false, true, true));
        }

        if (doseMsv >= 1000)
            plr.addEffect(new MobEffectInstance(MobEffects.HUNGER, 60, 1, false, false, true));

        if (doseMsv >= 4000)
            plr.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, doseMsv >= 6000 ? 1 : 0, false, true, true));
    }

    /** No healing at a dose of 1 Sv or more. */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        // Healing from any source, regeneration included, is cancelled while the stored dose is at
        // 1000 mSv or more.
        if (event.getEntity() instanceof Player p
            && p.getData(RadiationAttachments.DOSE_MSV.get()) >= 1000)
            event.setCanceled(true);
    }

    /** Each equipped suit piece adds its slowdown to one movement speed
     *  modifier, removed again when no piece slows. */
    private static void applyLeadSlowdown(Player plr) {
        var speed = plr.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null)
            return;

        double slow = leadSlowdown(plr);
        // Removing first lets the amount change as pieces are swapped; adding with the same id
        // while present would clash.
        speed.removeModifier(LEAD_SLOWDOWN);
        if (slow > 0)
            speed.addTransientModifier(new AttributeModifier(LEAD_SLOWDOWN, -slow,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    private static double leadSlowdown(Player plr) {
        double sum = 0;
        for(EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            if (plr.getItemBySlot(slot).getItem() instanceof HazmatArmorItem t)
                sum += t.suit().slowdown;

        return sum;
    }
}
