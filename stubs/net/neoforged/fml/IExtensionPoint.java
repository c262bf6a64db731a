// Stand-in for NeoForge: something a mod hands to the loader through its ModContainer.
package net.neoforged.fml;

public interface IExtensionPoint {
}
