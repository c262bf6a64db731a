// Stand-in for Minecraft: bakes entity model layers; every layer bakes to the humanoid and player part tree.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

public class EntityModelSet {
    private static final String[] PARTS = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg",
            "jacket", "left_sleeve", "right_sleeve", "left_pants", "right_pants"};

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Map<String, ModelPart> children = new HashMap<>();
        for (String name : PARTS) children.put(name, new ModelPart(Map.of()));
        return new ModelPart(children);
    }
}
