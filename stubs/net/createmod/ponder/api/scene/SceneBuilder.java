// Stand-in for Ponder: builds a scene from instructions.
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Declares only a small part of Ponder's SceneBuilder and of its world, overlay and effect
 * instruction groups.
 */
public interface SceneBuilder {
    void title(String sceneId, String title);

    void configureBasePlate(int xOffset, int zOffset, int basePlateSize);

    void showBasePlate();

    void idle(int ticks);

    void scaleSceneView(float factor);

    WorldInstructions world();

    OverlayInstructions overlay();

    EffectInstructions effects();

    interface WorldInstructions {
        void showSection(Selection selection, Direction fadeInDirection);

        void hideSection(Selection selection, Direction fadeOutDirection);

        void setBlock(BlockPos pos, BlockState state, boolean spawnParticles);

        void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles);

        <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> beType, Consumer<CompoundTag> consumer);
    }

    interface OverlayInstructions {
        TextElementBuilder showText(int duration);

        void showOutline(PonderPalette color, Object slot, Selection selection, int duration);

        InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration);

        void showBigLine(PonderPalette color, Vec3 start, Vec3 end, int duration);
    }

    interface EffectInstructions {
        void indicateSuccess(BlockPos pos);
    }

    interface TextElementBuilder {
        TextElementBuilder attachKeyFrame();

        TextElementBuilder text(String text);

        TextElementBuilder pointAt(Vec3 vec);

        TextElementBuilder placeNearTarget();
    }

    interface InputElementBuilder {
        InputElementBuilder rightClick();

        InputElementBuilder withItem(ItemStack stack);
    }
}
