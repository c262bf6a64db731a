// Stand-in for Create: a kinetic source; it turns at the speed it generates.
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class GeneratingKineticBlockEntity extends KineticBlockEntity {

    public GeneratingKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public float getGeneratedSpeed() {
        return 0;
    }

    /** Stress capacity per RPM added to the network; none unless a subclass says so. */
    public float calculateAddedStressCapacity() {
        lastCapacityProvided = 0;
        return 0;
    }

    /** Takes up the generated speed (the source drives its own network). */
    public void updateGeneratedRotation() {
        float generated = getGeneratedSpeed();
        if (generated != speed)
            setSpeed(generated);
    }

    /** Adds the stress capacity at the current speed, when there is one. */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean added = super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        float capacity = calculateAddedStressCapacity();
        if (capacity == 0)
            return added;
        if (!added)
            tooltip.add(Component.literal("    Kinetic Stats"));
        tooltip.add(Component.literal(" Stress Capacity: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.format("%.0fsu", capacity * Math.abs(speed))).withStyle(ChatFormatting.AQUA)));
        return true;
    }
}
