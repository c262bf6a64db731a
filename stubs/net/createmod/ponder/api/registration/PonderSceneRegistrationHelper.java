// Stand-in for Ponder: collects the storyboards a plugin registers, with their components.
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.scene.PonderStoryBoard;

public class PonderSceneRegistrationHelper<T> {
    /** One registered storyboard: schematic name, program and the components it is shown for. */
    public record StoryBoardEntry<T>(String schematic, PonderStoryBoard board, List<T> components) {
    }

    private final List<StoryBoardEntry<T>> storyBoards = new ArrayList<>();

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return new MultiSceneBuilder(List.of(components));
    }

    public List<StoryBoardEntry<T>> storyBoards() {
        return storyBoards;
    }

    public class MultiSceneBuilder {
        private final List<T> components;

        MultiSceneBuilder(List<T> components) {
            this.components = components;
        }

        public MultiSceneBuilder addStoryBoard(String schematic, PonderStoryBoard board) {
            storyBoards.add(new StoryBoardEntry<>(schematic, board, components));
            return this;
        }
    }
}
