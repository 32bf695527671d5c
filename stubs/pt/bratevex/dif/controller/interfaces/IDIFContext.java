/* Stand-in for the framework's IDIFContext: what a stage sees of the request it serves. */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

public interface IDIFContext {

    IDIFRequest getRequest();

    IDIFSession getSession();

    IDIFResponse getMainResponse();

    /** The request of the page (the same as getRequest() unless a component is served). */
    IDIFRequest getMainRequest();

    /** The instance of the stage that serves the request. */
    pt.bratevex.dif.dem.interfaces.IStageInstance getStageInstance();

    String getLanguage();

    String getUserID();

    void redirectTo(String stageID);

    void redirectTo(String stageID, Map<String, ?> parameters);

    /** Redirects with the parameters given as name, value, name, value... */
    void redirectTo(String stageID, String[] parameters);

    /** Redirects with the parameters given as "name=value&name=value". */
    default void redirectTo(String stageID, String parameters) {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        for (String pair : parameters == null ? new String[0] : parameters.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                map.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        redirectTo(stageID, map);
    }

    void addResultMessage(String type, String title, String description);

    void addResultMessage(String type, String title, String description, boolean popupMode);

    void addResultMessage(String type, String title, String description, boolean popupMode, boolean htmlMode);

    void addStageResult(String name, Object value);

    Map<String, Object> getStageResults();
}
