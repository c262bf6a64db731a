// Stand-in for Minecraft: the mouse buttons' state.
package net.minecraft.client;

public class MouseHandler {
    private boolean isLeftPressed;

    /** A button went down (action 1) or up (action 0); button 0 is the left one. */
    public void onPress(int button, int action, int modifiers) {
        // The game's onPress also takes a window handle first.
        if (button == 0) isLeftPressed = action == 1;
    }

    public boolean isLeftPressed() { return isLeftPressed; }
}
