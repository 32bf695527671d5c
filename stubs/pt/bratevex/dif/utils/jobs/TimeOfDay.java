/* Stand-in for the framework's TimeOfDay: an hour and minute of the day at which a job runs. */
package pt.bratevex.dif.utils.jobs;

public class TimeOfDay {

    private final int hour;

    private final int minute;

    public TimeOfDay(int hour, int minute) {
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            throw new IllegalArgumentException("Invalid time of day: " + hour + ":" + minute);
        }
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getMinutes() {
        return minute;
    }

    /** The time as HH:mm. */
    public String asString() {
        return toString();
    }

    /** The time as HH:mm. */
    @Override
    public String toString() {
        return String.format("%02d:%02d", hour, minute);
    }
}
