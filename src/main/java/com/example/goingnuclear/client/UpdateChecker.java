/*
 * Looks for a newer build on a background thread and, once the player is in a world, opens a popup
 * for it. onClientTick calls start every tick, and start launches fetch only once. fetch keeps the
 * highest version among the listed files marked for 1.21.1 and publishes it only if it beats the
 * installed version. The tick handler then opens UpdateScreen once, unless that version was
 * skipped.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.Config;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Checks CurseForge (via the public cfwidget mirror) for a newer build of this mod. */
public final class UpdateChecker {
    private static final String API = "https://api.cfwidget.com/minecraft/mc-mods/going-nuclear";
    private static final String PAGE = "https://www.curseforge.com/minecraft/mc-mods/going-nuclear/files";
    /**
     * The lazy group stops at the first ".jar", so "goingnuclear-1.4.2.jar" yields "1.4.2";
     * matching is case-insensitive and may start anywhere in the text.
     */
    private static final Pattern VER = Pattern.compile("goingnuclear-([0-9][0-9a-z.\\-]*?)\\.jar", Pattern.CASE_INSENSITIVE);

    /**
     * Set by the fetch thread and read on the tick path; both stay null unless a newer build was
     * found.
     */
    private static volatile String latest, url;
    private static volatile boolean started;
    private static boolean shown;

    private UpdateChecker() {}

    /** Fire the async check once (idempotent), off the game thread. */
    public static void start() {
        if (started || !Config.CHECK_UPDATES.get()) return;
        started = true;
        Thread t = new Thread(UpdateChecker::fetch, "GoingNuclear update check");
        t.setDaemon(true);
        t.start();
    }

    private static void fetch() {
        try {
            HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
            // The goingnuclear.updateUrl system property can replace the address, and the connect
            // and request timeouts bound how long the thread can hang.
            HttpRequest req = HttpRequest.newBuilder(URI.create(System.getProperty("goingnuclear.updateUrl", API))).timeout(Duration.ofSeconds(8))
                    .header("User-Agent", "GoingNuclear").build();
            HttpResponse<String> res = http.send(req, HttpResponse.BodyHandlers.ofString());
            if (res.statusCode() != 200) return;
            JsonObject root = JsonParser.parseString(res.body()).getAsJsonObject();
            String best = null, bestUrl = PAGE;
            for (JsonElement el : root.getAsJsonArray("files")) {
                JsonObject f = el.getAsJsonObject();
                // The versions array is matched as raw JSON text.
                if (!f.has("versions") || !f.get("versions").toString().contains("1.21.1")) continue;
                String v = version(f.has("display") ? f.get("display").getAsString() : "");
                if (v == null && f.has("name")) v = version(f.get("name").getAsString());
                if (v != null && (best == null || compare(v, best) > 0)) {
                    best = v;
                    bestUrl = f.has("url") ? f.get("url").getAsString() : PAGE;
                }
            }
            String test = System.getProperty("goingnuclear.testVersion", "");
            // When the goingnuclear.testVersion property is set, it is compared instead; with no
            // mod container the installed version is "0", so any parsed release counts as newer.
            String mine = !test.isEmpty() ? test
                    : ModList.get().getModContainerById("goingnuclear")
                            .map(c -> c.getModInfo().getVersion().toString()).orElse("0");
            // url is written before the volatile latest, so a tick that sees latest non-null also
            // sees its url.
            if (best != null && compare(best, mine) > 0) { url = bestUrl; latest = best; }
        } catch (Exception ignored) {
            // offline / API down — silently skip
        }
    }

    static String version(String name) {
        Matcher m = VER.matcher(name);
        return m.find() ? m.group(1) : null;
    }

    static int compare(String a, String b) {
        // Only digit runs count, and missing ones count as 0: "1.10" beats "1.9" (10 > 9), "1.2"
        // equals "1.2.0", and a "-beta" suffix is ignored.
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** Open the dialog once a world is loaded, if a newer version was found and not skipped. */
    public static void onClientTick(ClientTickEvent.Post ev) {
        Minecraft mc = Minecraft.getInstance();
        // Poll until a world loads; open once, then stop.
        start();
        if (shown || latest == null || mc.player == null || mc.screen != null) return;
        // Set before the skip check, so a skipped version is not tested again on later ticks.
        shown = true;
        if (latest.equals(Config.SKIPPED_UPDATE.get())) return; // user chose "skip this version"
        mc.setScreen(new UpdateScreen(latest, url));
    }
}
