// Stand-in for NeoForge: a config specification that a ModConfig holds.
package net.neoforged.fml.config;

public interface IConfigSpec {
    /** Tells the spec which config (and so which file) it belongs to. */
    void acceptConfig(ModConfig config);
}
