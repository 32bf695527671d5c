/* Stand-in for the framework's error log manager: writes each application error to the log. */
package pt.bratevex.dif.utils.logging;

public class ErrorLogManager implements IErrorLogManager {

    @Override
    public void logError(String title, String source, String description) {
        DIFLogger.getLogger().error(title + " [" + source + "]: " + description);
    }
}
