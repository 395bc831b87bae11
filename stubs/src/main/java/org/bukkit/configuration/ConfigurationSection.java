// Stand-in for the Bukkit API (none is served here): settings under dotted paths into nested sections.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        Object child = values.get(path.substring(0, dot));
        return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1)) : null;
    }

    // A null value removes the path.
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path);
            else values.put(path, value);
            return;
        }
        Object child = values.get(path.substring(0, dot));
        if (!(child instanceof ConfigurationSection)) {
            if (value == null) return;
            child = new ConfigurationSection();
            values.put(path.substring(0, dot), child);
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    // Only this section's own keys: the callers ask for no deeper ones.
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored; in Bukkit, true would also list the paths inside nested
        // sections.
        return new LinkedHashSet<String>(values.keySet());
    }

    // As YAML maps: a Location is its world's name with x, y, z, yaw and pitch.
    protected Map<String, Object> toYaml() {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof ConfigurationSection) {
                value = ((ConfigurationSection) value).toYaml();
            } else if (value instanceof Location) {
                Location location = (Location) value;
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("==", "org.bukkit.Location");
                map.put("world", location.getWorld() == null ? null : location.getWorld().getName());
                map.put("x", location.getX());
                map.put("y", location.getY());
                map.put("z", location.getZ());
                map.put("yaw", (double) location.getYaw());
                map.put("pitch", (double) location.getPitch());
                value = map;
            }
            out.put(entry.getKey(), value);
        }
        return out;
    }

    // Reads back what toYaml wrote; a Location's world is looked up among the loaded worlds.
    protected void fromYaml(Map<?, ?> yaml) {
        for (Map.Entry<?, ?> entry : yaml.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map && "org.bukkit.Location".equals(((Map<?, ?>) value).get("=="))) {
                Map<?, ?> map = (Map<?, ?>) value;
                value = new Location(Bukkit.getWorld(String.valueOf(map.get("world"))), number(map, "x"), number(map, "y"),
                        number(map, "z"), (float) number(map, "yaw"), (float) number(map, "pitch"));
            } else if (value instanceof Map) {
                ConfigurationSection section = new ConfigurationSection();
                section.fromYaml((Map<?, ?>) value);
                value = section;
            }
            values.put(String.valueOf(entry.getKey()), value);
        }
    }

    private static double number(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
