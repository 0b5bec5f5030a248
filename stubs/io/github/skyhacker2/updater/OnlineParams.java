// Stand-in for io.github.skyhacker2.updater.OnlineParams (remote settings): no server, so the default unless a test set a value.
package io.github.skyhacker2.updater;

import java.util.HashMap;
import java.util.Map;

public class OnlineParams {
    private static final Map<String, String> sValues = new HashMap<>();

    public static String get(String key, String defaultValue) {
        String value = sValues.get(key);
        return value != null ? value : defaultValue;
    }

    /** For tests only; a null value brings the default back. */
    public static void set(String key, String value) {
        sValues.put(key, value);
    }

    /** For tests only: every key back to its default. */
    public static void clear() {
        sValues.clear();
    }
}
