/* Stand-in for the framework's StringUtils: null-safe string checks and conversions used by the presentation code. */
package pt.bratevex.utils.common;

public final class StringUtils {

    private StringUtils() {
    }

    /** True when the string is not null and has at least one character. */
    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /** True when the string is not null and holds at least one non-whitespace character. */
    public static boolean isNotBlank(String value) {
        return value != null && !value.isBlank();
    }

    /** The object's toString(), or null for a null object. */
    public static String toStringOrNull(Object value) {
        return value == null ? null : value.toString();
    }

    /** Null-safe equality: two nulls are equal, a null never equals a non-null. */
    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
