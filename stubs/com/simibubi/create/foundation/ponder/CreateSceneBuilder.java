// Stand-in for Create: the scene builder with Create's kinetic instructions, recording into the base builder's scene.
package com.simibubi.create.foundation.ponder;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderSceneBuilder;

public class CreateSceneBuilder extends PonderSceneBuilder {

    public CreateSceneBuilder(SceneBuilder baseSceneBuilder) {
        super(baseSceneBuilder);
    }

    @Override
    public WorldInstructions world() {
        return new WorldInstructions();
    }

    public class WorldInstructions extends PonderWorldInstructions {
        public void setKineticSpeed(Selection selection, float speed) {
            add("setKineticSpeed", selection, speed);
        }
    }
}
