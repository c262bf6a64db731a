// Stand-in for Minecraft: clock and platform helpers.
package net.minecraft;

public final class Util {
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static OS getPlatform() { return OS.HOST; }

    public enum OS {
        HOST;

        /** No desktop here: the address is printed for the user to open. */
        public void openUri(String uri) { System.out.println("[open] " + uri); }
    }
}
