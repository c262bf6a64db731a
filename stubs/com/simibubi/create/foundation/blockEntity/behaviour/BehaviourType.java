// Stand-in for Create: the key under which a block entity keeps one kind of behaviour.
package com.simibubi.create.foundation.blockEntity.behaviour;

public class BehaviourType<T extends BlockEntityBehaviour> {
}
