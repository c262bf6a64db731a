// Stand-in for Minecraft: anything that moves in a level, with its position, motion and fire.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private UUID uuid = UUID.randomUUID();
    private RemovalReason removalReason;
    private boolean noGravity, shiftKeyDown;
    private int remainingFireTicks;
    protected final RandomSource random = RandomSource.create();
    protected boolean onGround;
    public int tickCount;
    /** Set when the motion was changed on the server and must be sent to the client. */
    public boolean hurtMarked;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }


    public RandomSource getRandom() { return random; }

    public Component getName() { return Component.translatable(type.getDescriptionId()); }


    // ----- position and motion -----

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public int getBlockX() { return (int) Math.floor(position.x); }
    public int getBlockZ() { return (int) Math.floor(position.z); }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public void setPos(Vec3 v) { position = v; }

    public void moveTo(double x, double y, double z) { setPos(x, y, z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public float getEyeHeight() { return type.getHeight() * 0.85f; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }

    /** The unit vector the entity looks along, from its yaw and pitch in degrees. */
    public Vec3 getLookAngle() {
        double p = Math.toRadians(xRot), y = Math.toRadians(-yRot);
        double c = Math.cos(p);
        return new Vec3(Math.sin(y) * c, -Math.sin(p), Math.cos(y) * c);
    }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2.0;
        return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + type.getHeight(), position.z + w);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }

    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public void addDeltaMovement(Vec3 v) { deltaMovement = deltaMovement.add(v); }

    public void push(double x, double y, double z) { addDeltaMovement(new Vec3(x, y, z)); }

    public boolean onGround() { return onGround; }


    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isNoGravity() { return noGravity; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }

    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position); }

    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    // ----- fire, damage and removal -----


    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }

    public void igniteForSeconds(float seconds) { igniteForTicks((int) (seconds * 20)); }

    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) remainingFireTicks = ticks; }

    public boolean isOnFire() { return remainingFireTicks > 0; }


    /** Plain entities take no damage; living ones override this. */
    public boolean hurt(DamageSource source, float amount) { return false; }

    public boolean isSpectator() { return false; }

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }


    public void remove(RemovalReason reason) { removalReason = reason; }

    public void discard() { remove(RemovalReason.DISCARDED); }


    /** One game tick: fire burns down, gravity unless disabled, motion applied; it stops on a solid block below. */
    public void tick() {
        // Minecraft's Entity.tick only runs baseTick and leaves movement to subclasses, but this
        // stub moves every entity itself: 0.04 gravity, a ground check only on the destination
        // block while falling, no sideways collision, and 0.98 drag.
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (!noGravity) deltaMovement = deltaMovement.add(0, -0.04, 0);
        Vec3 next = position.add(deltaMovement);
        onGround = false;
        if (deltaMovement.y < 0) {
            BlockPos below = BlockPos.containing(next.x, next.y, next.z);
            if (level.getBlockState(below).blocksMotion()) {
                next = new Vec3(next.x, below.getY() + 1, next.z);
                deltaMovement = new Vec3(deltaMovement.x * 0.6, 0, deltaMovement.z * 0.6);
                onGround = true;
            }
        }
        position = next;
        deltaMovement = deltaMovement.scale(0.98);
        checkInsideBlocks();
    }

    /** Calls entityInside on every block whose cell the bounding box overlaps, as the game does after a move. */
    protected void checkInsideBlocks() {
        AABB b = getBoundingBox();
        BlockPos min = BlockPos.containing(b.minX + 1.0E-7, b.minY + 1.0E-7, b.minZ + 1.0E-7);
        BlockPos max = BlockPos.containing(b.maxX - 1.0E-7, b.maxY - 1.0E-7, b.maxZ - 1.0E-7);
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            if (isRemoved()) return;
            level.getBlockState(p).entityInside(level, p, this);
        }
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
