/*
 * String helpers: null-safe emptiness checks and a pick of the first non-empty string.
 */
package io.calvaza.android.common.utils;

import org.jetbrains.annotations.Nullable;

public class StringUtils {

    public static boolean isEmptyOrNull(@Nullable String string) {
        return string == null || string.isEmpty();
    }

    public static boolean isNotEmpty(@Nullable String string) {
        return string != null && !string.isEmpty();
    }

    /**
     * Skips both null and empty strings, so for (null, empty, "a", "b") it returns "a". It returns
     * null when no argument qualifies or none is given.
     */
    public static String firstNonNull(String... strings) {
        for (String string : strings) {
            if (isNotEmpty(string)) {
                return string;
            }
        }
        return null;
    }
}
