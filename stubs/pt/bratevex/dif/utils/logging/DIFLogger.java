/* Stand-in for the framework's DIFLogger: one logger writing "[LEVEL] message" lines to System.err, filtered by the level in system property dif.log.level (default INFO). */
package pt.bratevex.dif.utils.logging;

import java.util.Locale;

import pt.bratevex.log.LogLevel;

public final class DIFLogger {

    /** System property holding the lowest level written. */
    public static final String LEVEL_PROPERTY = "dif.log.level";

    private static final DIFLogger LOGGER = new DIFLogger();

    private DIFLogger() {
    }

    public static DIFLogger getLogger() {
        return LOGGER;
    }

    public void debug(Object message) {
        log(LogLevel.DEBUG, message);
    }

    public void info(Object message) {
        log(LogLevel.INFO, message);
    }

    public void warn(Object message) {
        log(LogLevel.WARN, message);
    }

    public void error(Object message) {
        log(LogLevel.ERROR, message);
    }

    /** Writes the message when its level is at or above the configured one; a Throwable is written with its stack trace. */
    public void log(LogLevel level, Object message) {
        LogLevel messageLevel = level == null ? LogLevel.INFO : level;
        if (messageLevel.compareTo(currentLevel()) < 0) {
            return;
        }
        synchronized (System.err) {
            if (message instanceof Throwable) {
                System.err.println("[" + messageLevel + "] " + message);
                ((Throwable) message).printStackTrace(System.err);
            } else {
                System.err.println("[" + messageLevel + "] " + message);
            }
        }
    }

    private static LogLevel currentLevel() {
        String configured = System.getProperty(LEVEL_PROPERTY);
        if (configured != null) {
            try {
                return LogLevel.valueOf(configured.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                // an unknown level name falls back to the default
            }
        }
        return LogLevel.INFO;
    }
}
