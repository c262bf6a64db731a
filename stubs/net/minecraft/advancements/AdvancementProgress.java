// Stand-in for Minecraft: one player's progress on one advancement.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> remaining;

    public AdvancementProgress(Set<String> criteria) {
        this.remaining = new LinkedHashSet<>(criteria);
    }

    /**
     * Needs every criterion, unlike the game's requirement groups.
     */
    public boolean isDone() {
        return remaining.isEmpty();
    }

    public Iterable<String> getRemainingCriteria() {
        List<String> copy = new ArrayList<>(remaining);
        return copy;
    }

    /** True when the criterion was still open. */
    public boolean grantProgress(String criterion) {
        return remaining.remove(criterion);
    }
}
