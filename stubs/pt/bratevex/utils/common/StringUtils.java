/* Stand-in for the framework's StringUtils: null-safe string checks and conversions used by the presentation code. */
package pt.bratevex.utils.common;

public final class StringUtils {

    private StringUtils() {
    }

    /** The items' texts joined by the separator. */
    public static String join(java.util.Collection<?> items, String separator) {
        StringBuilder result = new StringBuilder();
        String next = "";
        for (Object item : items) {
            result.append(next).append(item);
            next = separator;
        }
        return result.toString();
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

    /** True when the string is null or has no character. */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** True when the string is null or holds whitespace only. */
    public static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    /** The value, or the replacement when the value is null. */
    public static String nvl(String value, String replacement) {
        return value == null ? replacement : value;
    }

    /** The value as text, or the replacement when the value is null. */
    /** The text as a Java identifier: letters and digits kept, the rest as "_", and "_" first when it starts with a digit. */
    public static String toVariableName(String value) {
        String name = value == null ? "" : value.replaceAll("[^A-Za-z0-9]", "_");
        return name.isEmpty() || Character.isDigit(name.charAt(0)) ? "_" + name : name;
    }

    public static String nvl(Object value, String replacement) {
        return value == null ? replacement : value.toString();
    }

    /** Null-safe: true when the value ends with the suffix (never for a null). */
    public static boolean endsWith(String value, String suffix) {
        return value != null && suffix != null && value.endsWith(suffix);
    }

    /** "camelCase" as words, "Camel Case": a space before each capital that follows a small letter, the first letter in capital. */
    public static String camelCaseToString(String value) {
        if (isEmpty(value)) {
            return value;
        }
        String words = value.replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2");
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** The text without its accents ("José" gives "Jose"). */
    public static String removeAccents(String value) {
        return value == null ? null : java.text.Normalizer.normalize(value, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** The text with letters and digits only. */
    public static String removeSpecialCharaters(String value) {
        return value == null ? null : value.replaceAll("[^\\p{L}\\p{N}]", "");
    }

    /** The first length characters of the text (all of it when shorter; null stays null). */
    public static String left(String value, int length) {
        return value == null || value.length() <= length ? value : value.substring(0, length);
    }

    /** The text filled on its left with the filler up to the length ("7", 3, "0" gives "007"). */
    public static String fillStringLeft(String value, int length, String filler) {
        StringBuilder result = new StringBuilder(value == null ? "" : value);
        while (result.length() < length && !isEmpty(filler)) {
            result.insert(0, filler);
        }
        return result.toString();
    }

    /** Null-safe: false when either is null. */
    public static boolean contains(String value, String part) {
        return value != null && part != null && value.contains(part);
    }

    /** Null-safe substring, the bounds kept within the text. */
    public static String substring(String value, int start, int end) {
        if (value == null) {
            return null;
        }
        int from = Math.max(0, Math.min(start, value.length()));
        return value.substring(from, Math.max(from, Math.min(end, value.length())));
    }

    /** The text after the last separator; empty when there is none. */
    public static String substringAfterLast(String value, String separator) {
        if (isEmpty(value) || isEmpty(separator) || value.lastIndexOf(separator) < 0) {
            return isEmpty(value) ? value : "";
        }
        return value.substring(value.lastIndexOf(separator) + separator.length());
    }

    /** The first of the values that is not null, as text; null when all are. */
    public static String nvl(String value, String replacement, Object another) {
        return value != null ? value : replacement != null ? replacement : toStringOrNull(another);
    }

    /** The value with every occurrence of the text replaced; null stays null. */
    public static String replace(String value, String text, String replacement) {
        return value == null ? null : value.replace(text, replacement);
    }
}
