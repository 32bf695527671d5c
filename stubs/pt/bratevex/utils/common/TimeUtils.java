/* Stand-in for the framework's TimeUtils: the scales a time amount may be given in. */
package pt.bratevex.utils.common;

public final class TimeUtils {

    /** A time scale and how many milliseconds one unit of it lasts. */
    public enum Scale {
        MILI_SECONDS(1), SECONDS(1000);

        private final long milliseconds;

        Scale(long milliseconds) {
            this.milliseconds = milliseconds;
        }

        public long toMilliseconds(long amount) {
            return amount * milliseconds;
        }
    }

    private TimeUtils() {
    }
}
