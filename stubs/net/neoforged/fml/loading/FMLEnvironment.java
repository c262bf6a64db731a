// Stand-in for NeoForge: the loading environment.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The stand-in runs client and server in one process, so it is a client unless told otherwise. */
    public static Dist dist = Dist.valueOf(System.getProperty("goingnuclear.dist", "CLIENT"));
}
