/* Stand-in for the framework's DIFLogger: one logger writing "[LEVEL] message" lines to System.err and to the file named by the setting DIFLogger.logFile, filtered by DIFStartupConfiguration's log level. */
package pt.bratevex.dif.utils.logging;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.log.LogLevel;
import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public final class DIFLogger {

    /** System property holding the lowest level written (read by DIFStartupConfiguration until a level is set). */
    public static final String LEVEL_PROPERTY = "dif.log.level";

    /** The setting naming the file the log lines are appended to. */
    public static final String LOG_FILE_SETTING = "DIFLogger.logFile";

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
        if (messageLevel.compareTo(DIFStartupConfiguration.getLogLevel()) < 0) {
            return;
        }
        String text = "[" + messageLevel + "] " + message;
        if (message instanceof Throwable) {
            StringWriter trace = new StringWriter();
            ((Throwable) message).printStackTrace(new PrintWriter(trace));
            text = "[" + messageLevel + "] " + trace.toString().stripTrailing();
        }
        synchronized (LOGGER) {
            System.err.println(text);
            String file = ConfigurationsPropertiesImpl.getSetting(LOG_FILE_SETTING);
            if (file != null && !file.isBlank()) {
                try {
                    Path path = Paths.get(file);
                    if (path.getParent() != null) {
                        Files.createDirectories(path.getParent());
                    }
                    Files.writeString(path, text + System.lineSeparator(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException e) {
                    System.err.println("[ERROR] Cannot write the log file " + file + ": " + e);
                }
            }
        }
    }
}
