/* Stand-in for the framework's CommonUtils: the first value that is not null. */
package pt.bratevex.utils.common;

public final class CommonUtils {

    private CommonUtils() {
    }

    @SafeVarargs
    public static <T> T nvl(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
