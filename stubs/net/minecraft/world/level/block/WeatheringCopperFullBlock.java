// Stand-in for Minecraft: a full copper block that weathers.
package net.minecraft.world.level.block;

/**
 * Never ages, unlike the game's block.
 */
public class WeatheringCopperFullBlock extends Block implements WeatheringCopper {
    public WeatheringCopperFullBlock(Properties properties) { super(properties); }
}
