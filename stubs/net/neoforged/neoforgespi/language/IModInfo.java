// Stand-in for NeoForge: a mod's metadata.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    /** The version as written in the mod's metadata (an ArtifactVersion in NeoForge; only its text is read). */
    String getVersion();
}
