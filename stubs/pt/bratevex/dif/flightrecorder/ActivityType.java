/* Stand-in for the framework's ActivityType: the kinds of activity a flight recording holds. */
package pt.bratevex.dif.flightrecorder;

public enum ActivityType {
    REQUEST, SQL, SQL_ERROR, EXCEPTION, LOG
}
