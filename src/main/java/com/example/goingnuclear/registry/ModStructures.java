/*
 * Registers the abandoned power plant's structure type and the piece type its pieces are saved
 * under. Each sits in its own deferred register under the goingnuclear namespace, one per vanilla
 * registry.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.world.plant.AbandonedPlantPiece;
import com.example.goingnuclear.world.plant.AbandonedPlantStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Abandoned Power Plant world generation: the piece type the structure is
 * assembled from, and the structure type itself.
 */
public class ModStructures {
    public static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "goingnuclear");

    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "goingnuclear");

    /**
     * The outer lambda is the registration supplier. The inner one implements StructureType by
     * returning the structure's codec.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<AbandonedPlantStructure>> ABANDONED_PLANT =
            TYPES.register("abandoned_plant", () -> () -> AbandonedPlantStructure.CODEC);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> ABANDONED_PLANT_PIECE =
            PIECES.register("abandoned_plant", () -> (StructurePieceType.ContextlessType) AbandonedPlantPiece::new);
}
