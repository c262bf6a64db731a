// Stand-in for Minecraft: the en_us translations, read from the mod's assets/goingnuclear/lang/en_us.json on the classpath.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class Language {
    private static final String FILE = "assets/goingnuclear/lang/en_us.json";
    private static Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    private static Map<String, String> load() {
        // Holds only this one vanilla string, unlike the game's table, which has every vanilla
        // translation.
        Map<String, String> table = new HashMap<>();
        // The one vanilla string that the mod's screens show (the player inventory's label).
        table.put("container.inventory", "Inventory");
        InputStream in = Language.class.getClassLoader().getResourceAsStream(FILE);
        if (in == null) return table;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet())
                table.put(e.getKey(), e.getValue().getAsString());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + FILE, e);
        }
        return table;
    }

    public boolean has(String key) { return table.containsKey(key); }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }

}
