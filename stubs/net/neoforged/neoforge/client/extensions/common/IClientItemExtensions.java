// Stand-in for NeoForge: client-side rendering hooks of an item.
package net.neoforged.neoforge.client.extensions.common;

public interface IClientItemExtensions {
}
