/*
 * Ordered string-to-string parameter store. parse adds pairs from comma-separated text, the typed
 * getters convert on read and fall back to defaults, and toString writes the pairs back in
 * insertion order.
 */
package speech.param;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String parameters of the speech engine, read from and written as "k1=v1,k2=v2".
 */
public class ParamMap {

    private LinkedHashMap<String, String> values = new LinkedHashMap<>();

    /** Adds the pairs of "k1=v1,k2=v2"; entries without "=" are skipped. */
    public void parse(String text) {
        // Splitting on commas cuts a value that contains a comma, so "a=1,b" adds only a.
        for (String pair : text.split(",")) {
            int eq = pair.indexOf('=');
            // eq > 0 also skips pairs with an empty key such as "=v". A repeated key replaces the
            // value but keeps its first position.
            if (eq > 0) {
                values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        return values.get(key);
    }

    public int getInt(String key, int defaultValue) {
        try {
            // A missing key passes null to parseInt, which throws and yields the default, as
            // non-numeric text does.
            return Integer.parseInt(values.get(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = values.get(key);
        if (value == null) {
            return defaultValue;
        }
        // Only "true" in any case or "1" count as true; "yes" gives false, not the default.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public boolean remove(String key) {
        return values.remove(key) != null;
    }

    public void clear() {
        values.clear();
    }

    @Override
    public ParamMap clone() {
        ParamMap copy = new ParamMap();
        // The copy gets its own map, so edits to either map leave the other unchanged.
        copy.values = new LinkedHashMap<>(values);
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Keys and values are written without escaping, and a null value is written as "null".
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
