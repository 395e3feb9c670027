/*
 * Null checks over a varargs array of objects.
 */
package io.calvaza.android.common.utils;

public class ObjectUtils {
    /**
     * Returns true for an empty argument list, because no element is null.
     */
    public static boolean areNotNull(Object... objects) {
        for (Object o : objects) {
            if (o == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false for an empty argument list, because no element is non-null.
     */
    public static boolean atLeastOneIsNotNull(Object... objects) {
        for (Object o : objects) {
            if (o != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is the exact negation of areNotNull, so it returns false when called with no arguments.
     */
    public static boolean atLeastOneIsNull(Object... objects) {
        return !areNotNull(objects);
    }
}
