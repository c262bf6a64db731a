// Stand-in for NeoForge: a config specification; values start at their defaults and can be set and saved.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private ModConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    @Override
    public void acceptConfig(ModConfig config) {
        // Only keeps the config for save; no file is read, so values stay at their defaults until
        // set, unlike NeoForge, which loads them from the file.
        this.config = config;
    }

    /** Writes every value as a TOML line under its section, with its comment above it. */
    public void save() {
        if (config == null) return;
        StringBuilder out = new StringBuilder();
        String section = "";
        for (ConfigValue<?> v : values) {
            String path = String.join(".", v.path);
            String sec = path.contains(".") ? path.substring(0, path.lastIndexOf('.')) : "";
            if (!sec.equals(section)) out.append("\n[").append(sec).append("]\n");
            section = sec;
            for (String c : v.comment) out.append("#").append(c).append('\n');
            Object val = v.get();
            String text = val instanceof String || val instanceof Enum<?> ? "\"" + val + "\"" : String.valueOf(val);
            out.append(v.path.get(v.path.size() - 1)).append(" = ").append(text).append('\n');
        }
        try {
            Path file = config.getFullPath();
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString().stripLeading());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            section.add(path);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value, String path) {
            ConfigValue<?> v = value;
            v.path = new ArrayList<>(section);
            v.path.add(path);
            v.comment = comment;
            comment = new String[0];
            values.add(v);
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(defaultValue), path);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(defaultValue), path);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(defaultValue), path);
        }

        /**
         * min and max are ignored, so nothing keeps the value in range, unlike NeoForge, which
         * corrects out-of-range values when the config loads.
         */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(defaultValue), path);
        }

        /**
         * As with the int form, the range is ignored here.
         */
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(defaultValue), path);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private T value;
        private List<String> path;
        private String[] comment;
        private ModConfigSpec spec;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Gives the default, or the last set value, even before any config is loaded; NeoForge
            // throws when a value is read before its config is loaded.
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        public void save() {
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue) {
            super(defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue) {
            super(defaultValue);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) {
            super(defaultValue);
        }
    }
}
