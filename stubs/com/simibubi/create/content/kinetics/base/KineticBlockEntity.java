// Stand-in for Create: a block entity turning at a speed (RPM), set as a motor or a network would set it.
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    protected float speed;
    protected float lastStressApplied;
    protected float lastCapacityProvided;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        setChanged();
        sendData();
    }

    /** Stress impact per RPM; none unless a subclass says so (there is no stress config here). */
    public float calculateStressApplied() {
        lastStressApplied = 0;
        return 0;
    }

    /** No stress network is simulated, so nothing is ever over-stressed. */
    public boolean isOverStressed() {
        return false;
    }

    /** Lists the stress impact at the current speed, when there is one. */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        float impact = calculateStressApplied();
        if (impact == 0)
            return false;
        tooltip.add(Component.literal("    Kinetic Stats"));
        tooltip.add(Component.literal(" Stress Impact: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.format("%.0fsu", impact * Math.abs(speed))).withStyle(ChatFormatting.AQUA)));
        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Only the speed is saved; Create also saves the source and the network with its stress
        // and capacity.
        tag.putFloat("Speed", speed);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        speed = tag.getFloat("Speed");
        super.read(tag, registries, clientPacket);
    }
}
