/* Stand-in for the framework's DateUtils: parses and formats "simple" dates (dd-MM-yyyy) and formats elapsed times. */
package pt.bratevex.utils.common;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DateUtils {

    /** The simple date format, tried first when parsing and used when formatting. */
    private static final String SIMPLE_DATE = "dd-MM-yyyy";

    /** Further forms accepted when parsing a simple date. */
    private static final String[] OTHER_DATE_FORMS = {"dd/MM/yyyy", "yyyy-MM-dd"};

    private static final String SIMPLE_DATE_TIME = SIMPLE_DATE + " HH:mm";

    private DateUtils() {
    }

    /**
     * Parses a date given as dd-MM-yyyy (dd/MM/yyyy and yyyy-MM-dd are accepted too). The whole
     * text must match and the date must exist.
     */
    public static Date stringToSimpleDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("No date given", 0);
        }
        String trimmed = text.trim();
        List<String> forms = new ArrayList<>();
        forms.add(SIMPLE_DATE);
        forms.addAll(List.of(OTHER_DATE_FORMS));
        for (String form : forms) {
            SimpleDateFormat format = new SimpleDateFormat(form);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(trimmed, position);
            if (date != null && position.getIndex() == trimmed.length()) {
                return date;
            }
        }
        throw new ParseException("Unparseable date: \"" + text + "\" (expected " + SIMPLE_DATE + ")", 0);
    }

    /** Formats a date and time as dd-MM-yyyy HH:mm; a null date gives an empty string. */
    public static String simpleDateTimeToString(Date date) {
        return date == null ? "" : new SimpleDateFormat(SIMPLE_DATE_TIME).format(date);
    }

    /**
     * Formats a span of milliseconds as days, hours and minutes ("1d 2h 5m"), with seconds and
     * milliseconds when asked. Zero units are left out; a null span gives an empty string.
     */
    public static String getTimePassedAsFormattedString(Long milliseconds, boolean showSeconds, boolean showMilliseconds) {
        if (milliseconds == null) {
            return "";
        }
        long rest = Math.abs(milliseconds);
        long days = rest / 86_400_000L;
        rest %= 86_400_000L;
        long hours = rest / 3_600_000L;
        rest %= 3_600_000L;
        long minutes = rest / 60_000L;
        rest %= 60_000L;
        long seconds = rest / 1000L;
        long millis = rest % 1000L;

        StringBuilder result = new StringBuilder();
        appendUnit(result, days, "d");
        appendUnit(result, hours, "h");
        appendUnit(result, minutes, "m");
        if (showSeconds) {
            appendUnit(result, seconds, "s");
        }
        if (showMilliseconds) {
            appendUnit(result, millis, "ms");
        }
        if (result.length() == 0) {
            result.append(showMilliseconds ? "0ms" : showSeconds ? "0s" : "0m");
        }
        if (milliseconds < 0) {
            result.insert(0, "-");
        }
        return result.toString();
    }

    /** A span of milliseconds as days, hours, minutes and seconds ("1d 2h 5m 3s"). */
    public static String getTimePassedAsFormattedString(Long milliseconds, boolean showSeconds) {
        return getTimePassedAsFormattedString(milliseconds, showSeconds, false);
    }

    public static String getTimePassedAsFormattedString(Long milliseconds) {
        return getTimePassedAsFormattedString(milliseconds, true, false);
    }

    private static void appendUnit(StringBuilder result, long amount, String unit) {
        if (amount > 0) {
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(amount).append(unit);
        }
    }

    /** Formats a date as dd-MM-yyyy; a null date gives an empty string. */
    public static String simpleDateToString(Date date) {
        return date == null ? "" : new SimpleDateFormat(SIMPLE_DATE).format(date);
    }

    /** The date moved by the days (negative for earlier). */
    public static Date addDays(Date date, int days) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(java.util.Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** Whole days from the first date to the second (24-hour periods, rounded down). */
    public static Long getDateDiffInDays(Date from, Date to) {
        return (to.getTime() - from.getTime()) / (24L * 60 * 60 * 1000);
    }

    /** Formats a date and time as yyyy-MM-dd HH:mm:ss; a null date gives an empty string. */
    public static String dateToTimestampString(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
