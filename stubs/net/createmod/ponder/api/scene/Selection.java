// Stand-in for Ponder: a set of block positions in a scene.
package net.createmod.ponder.api.scene;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class Selection {
    private final Set<BlockPos> positions;

    public Selection(Set<BlockPos> positions) {
        this.positions = Collections.unmodifiableSet(positions);
    }

    public Set<BlockPos> positions() {
        return positions;
    }

    public Selection add(Selection other) {
        Set<BlockPos> s = new LinkedHashSet<>(positions);
        s.addAll(other.positions);
        return new Selection(s);
    }

    public Selection substract(Selection other) {
        Set<BlockPos> s = new LinkedHashSet<>(positions);
        s.removeAll(other.positions);
        return new Selection(s);
    }

    @Override
    public String toString() {
        return positions.size() + " blocks";
    }
}
