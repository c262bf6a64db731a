// Stand-in for Minecraft: a text colour (0xRRGGBB).
package net.minecraft.network.chat;

public record TextColor(int getValue) {
}
