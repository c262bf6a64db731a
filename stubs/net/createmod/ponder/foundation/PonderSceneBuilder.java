// Stand-in for Ponder: a scene builder that records each instruction and its text, so a storyboard can be read.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Records each call as a named Instruction instead of building a Ponder scene, so nothing is
 * placed, drawn or animated.
 */
public class PonderSceneBuilder implements SceneBuilder {
    /** One recorded instruction; {@code text} is set for a text box. */
    public static final class Instruction {
        public final String name;
        public String args;
        public String text;

        Instruction(String name, String args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + (args.isEmpty() ? "" : " " + args) + (text == null ? "" : " \"" + text + "\"");
        }
    }

    private final List<Instruction> instructions;

    public PonderSceneBuilder() {
        this(new ArrayList<>());
    }

    /** Shares the instruction list of another builder (the way a wrapping builder adds to the same scene). */
    protected PonderSceneBuilder(SceneBuilder base) {
        // Unlike Ponder's builder, which is made from a scene, this takes another builder and
        // throws ClassCastException unless that builder is a PonderSceneBuilder.
        this(((PonderSceneBuilder) base).instructions);
    }

    private PonderSceneBuilder(List<Instruction> instructions) {
        this.instructions = instructions;
    }

    public List<Instruction> instructions() {
        return instructions;
    }

    protected Instruction add(String name, Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object a : args) sb.append(sb.isEmpty() ? "" : " ").append(a);
        Instruction i = new Instruction(name, sb.toString());
        instructions.add(i);
        return i;
    }

    @Override
    public void title(String sceneId, String title) {
        add("title", sceneId).text = title;
    }

    @Override
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        add("configureBasePlate", xOffset, zOffset, basePlateSize);
    }

    @Override
    public void showBasePlate() {
        add("showBasePlate");
    }

    @Override
    public void idle(int ticks) {
        add("idle", ticks);
    }

    @Override
    public void scaleSceneView(float factor) {
        add("scaleSceneView", factor);
    }

    @Override
    public WorldInstructions world() {
        return new PonderWorldInstructions();
    }

    @Override
    public OverlayInstructions overlay() {
        return new Overlay();
    }

    @Override
    public EffectInstructions effects() {
        return pos -> add("indicateSuccess", pos);
    }

    public class PonderWorldInstructions implements WorldInstructions {
        @Override
        public void showSection(Selection selection, Direction fadeInDirection) {
            add("showSection", selection, fadeInDirection);
        }

        @Override
        public void hideSection(Selection selection, Direction fadeOutDirection) {
            add("hideSection", selection, fadeOutDirection);
        }

        @Override
        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
            // The particle flag is ignored here.
            add("setBlock", pos, state);
        }

        @Override
        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
            // The state function is never called, so the resulting state is not recorded, unlike
            // Ponder, which applies it to the block.
            add("modifyBlock", pos);
        }

        @Override
        public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> beType,
                                                                 Consumer<CompoundTag> consumer) {
            // The change is shown as the tag it writes.
            CompoundTag tag = new CompoundTag();
            // The consumer gets a fresh empty tag, not the block entity's saved data as in Ponder,
            // so reads of existing keys find nothing.
            consumer.accept(tag);
            add("modifyBlockEntityNBT", selection, beType.getSimpleName(), tag);
        }
    }

    private class Overlay implements OverlayInstructions {
        @Override
        public TextElementBuilder showText(int duration) {
            Instruction i = add("showText", duration);
            return new TextElementBuilder() {
                @Override
                public TextElementBuilder attachKeyFrame() {
                    add("keyFrame");
                    return this;
                }

                @Override
                public TextElementBuilder text(String text) {
                    i.text = text;
                    return this;
                }

                @Override
                public TextElementBuilder pointAt(Vec3 vec) {
                    i.args += " at " + vec;
                    return this;
                }

                @Override
                public TextElementBuilder placeNearTarget() {
                    // Ignored here: no placement is recorded.
                    return this;
                }
            };
        }

        @Override
        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
            add("showOutline", color, slot, selection, duration);
        }

        @Override
        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            Instruction i = add("showControls", sceneSpace, direction, duration);
            return new InputElementBuilder() {
                @Override
                public InputElementBuilder rightClick() {
                    i.args += " rightClick";
                    return this;
                }

                @Override
                public InputElementBuilder withItem(ItemStack stack) {
                    i.args += " with " + stack;
                    return this;
                }
            };
        }

        @Override
        public void showBigLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
            add("showBigLine", color, start, end, duration);
        }
    }
}
