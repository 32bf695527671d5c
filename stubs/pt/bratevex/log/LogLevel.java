/* Stand-in for the framework's LogLevel: the log levels, from the most to the least detailed. */
package pt.bratevex.log;

public enum LogLevel {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL
}
