/* Stand-in for the framework's Chronometer: measures the wall-clock time between start() (or its making) and end(). */
package pt.bratevex.utils.common;

public class Chronometer {

    /** From its making until start() is called. */
    private long startMillis = System.currentTimeMillis();

    private Long endMillis;

    public void start() {
        startMillis = System.currentTimeMillis();
        endMillis = null;
    }

    public void end() {
        endMillis = System.currentTimeMillis();
    }

    /** Milliseconds from start() to end(), or to now while not ended. */
    public long getTimePassedInMilisecs() {
        long until = endMillis != null ? endMillis : System.currentTimeMillis();
        return until - startMillis;
    }

    /** The measured time as DateUtils formats it, seconds and milliseconds included. */
    public String getTimePassedAsFormattedString() {
        return DateUtils.getTimePassedAsFormattedString(getTimePassedInMilisecs(), true, true);
    }
}
