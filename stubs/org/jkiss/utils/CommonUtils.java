/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.utils;

import java.util.Objects;

public class CommonUtils {

    /**
     * True for Boolean true, a non-zero number and the words true, yes, on and 1 in any case.
     */
    public static boolean toBoolean(Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        if (object instanceof Number) {
            return ((Number) object).doubleValue() != 0;
        }
        String text = object.toString().trim();
        return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || text.equalsIgnoreCase("on") || text.equals("1");
    }

    /**
     * The default when the value is null or empty text, else toBoolean.
     */
    public static boolean getBoolean(Object value, boolean defaultValue) {
        if (value == null || value.toString().isEmpty()) {
            return defaultValue;
        }
        return toBoolean(value);
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    public static boolean equalObjects(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    /**
     * Empty text for null.
     */
    public static String toString(Object object) {
        return object == null ? "" : object.toString();
    }
}
