// Stand-in for Minecraft: what a player may do (creative building, flight, ...).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
}
