/* Stand-in for the framework's IErrorLogManager: records application errors. */
package pt.bratevex.dif.utils.logging;

public interface IErrorLogManager {

    void logError(String title, String source, String description);
}
