/* Stand-in helper of the framework's data sets: turns a filter's text into an attribute's type, compares values and reads IN lists. */
package pt.bratevex.dif.model.dataset;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Converts a filter's text to the attribute's class: numbers; booleans, where 1, true or S are
 * true; the first character; and dates, tried against a fixed list of formats in order, not
 * leniently. Orders values with nulls first, numbers by decimal value, dates by time, and others
 * by compareTo or case-insensitive text. Splits IN lists on commas outside single quotes, where a
 * doubled quote stands for one.
 */
final class Values {

    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
        "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy HH:mm", "dd-MM-yyyy", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy", "EEE MMM dd HH:mm:ss zzz yyyy"};

    private Values() {
    }

    /** The text as a value of the type (numbers, booleans, characters, dates); text otherwise. */
    static Object convert(String text, Class<?> type) throws DataSetException {
        if (text == null || type == null || type == String.class || type == Object.class) {
            return text;
        }
        String value = text.trim();
        try {
            if (type == Long.class || type == long.class) {
                return Long.valueOf(value);
            } else if (type == Integer.class || type == int.class) {
                return Integer.valueOf(value);
            } else if (type == Short.class || type == short.class) {
                return Short.valueOf(value);
            } else if (type == Double.class || type == double.class) {
                return Double.valueOf(value);
            } else if (type == Float.class || type == float.class) {
                return Float.valueOf(value);
            } else if (type == BigDecimal.class) {
                return new BigDecimal(value);
            } else if (type == Boolean.class || type == boolean.class) {
                return "1".equals(value) || "true".equalsIgnoreCase(value) || "S".equalsIgnoreCase(value);
            } else if (type == Character.class || type == char.class) {
                return value.isEmpty() ? null : value.charAt(0);
            } else if (Date.class.isAssignableFrom(type)) {
                Date date = parseDate(value);
                if (type == java.sql.Timestamp.class) {
                    return new java.sql.Timestamp(date.getTime());
                } else if (type == java.sql.Date.class) {
                    return new java.sql.Date(date.getTime());
                }
                return date;
            }
        } catch (NumberFormatException e) {
            throw new DataSetException("Value \"" + text + "\" is not a " + type.getSimpleName(), e);
        }
        return text;
    }

    private static Date parseDate(String value) throws DataSetException {
        if (value.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d+")) {
            // a Timestamp's text: its fraction is of a second, not a count of milliseconds
            return java.sql.Timestamp.valueOf(value);
        }
        for (String format : DATE_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ENGLISH);
                parser.setLenient(false);
                return parser.parse(value);
            } catch (ParseException e) {
                // next format
            }
        }
        throw new DataSetException("Value \"" + value + "\" is not a date");
    }

    /** The items of a comma-separated list; items may be quoted ('a''s', 'b'). */
    static List<String> list(String text) {
        List<String> items = new ArrayList<>();
        if (text == null) {
            return items;
        }
        StringBuilder item = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                if (quoted && i + 1 < text.length() && text.charAt(i + 1) == '\'') {
                    item.append('\'');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                items.add(item.toString().trim());
                item.setLength(0);
            } else {
                item.append(c);
            }
        }
        items.add(item.toString().trim());
        return items;
    }

    /** A LIKE pattern: the text itself when it holds a '%', else the text anywhere. */
    static String likePattern(String text) {
        return text.contains("%") ? text : "%" + text + "%";
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
