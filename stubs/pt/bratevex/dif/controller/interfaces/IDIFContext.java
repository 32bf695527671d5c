/* Stand-in for the framework's IDIFContext: what a stage sees of the request it serves. */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

public interface IDIFContext {

    IDIFRequest getRequest();

    IDIFSession getSession();

    IDIFResponse getMainResponse();

    String getLanguage();

    String getUserID();

    void redirectTo(String stageID);

    void redirectTo(String stageID, Map<String, ?> parameters);

    void addResultMessage(String type, String title, String description);

    void addResultMessage(String type, String title, String description, boolean popupMode, boolean htmlMode);

    void addStageResult(String name, Object value);
}
