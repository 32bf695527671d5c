/* Stand-in for the framework's NumericUtils: reads numbers from text. */
package pt.bratevex.utils.common;

public class NumericUtils {

    /** The value as a whole number: a number's own, else the number in its text (null when none). */
    public static Long toLong(Object value) {
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : toLong(value == null ? null : value.toString());
    }

    /** The value, or the replacement when it is null. */
    public static Long nvl(Long value, long replacement) {
        return value == null ? replacement : value;
    }

    /** The number in the text, or null when it is blank or not a whole number. */
    public static Integer toInteger(String value) {
        Long number = toLong(value);
        return number == null ? null : Integer.valueOf(number.intValue());
    }

    /** The number in the text, or null when it is blank or not a whole number. */
    public static Long toLong(String value) {
        try {
            return value == null || value.isBlank() ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
