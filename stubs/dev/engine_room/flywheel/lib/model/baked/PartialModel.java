// Stand-in for Flywheel: a model baked apart from any block, looked up by its location.
package dev.engine_room.flywheel.lib.model.baked;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;

public class PartialModel {
    private static final Map<ResourceLocation, PartialModel> ALL = new ConcurrentHashMap<>();

    // No model files are baked in the stand-in, so every partial is an empty model.
    private final BakedModel bakedModel = (state, side, random) -> List.of();

    public static PartialModel of(ResourceLocation modelLocation) {
        return ALL.computeIfAbsent(modelLocation, l -> new PartialModel());
    }

    public BakedModel get() {
        return bakedModel;
    }
}
