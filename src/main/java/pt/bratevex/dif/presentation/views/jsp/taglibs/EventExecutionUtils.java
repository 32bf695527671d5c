package pt.bratevex.dif.presentation.views.jsp.taglibs;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

/**
 * Runs the AJAX events of stages on behalf of another request (a component that asks a stage for its data).
 */
public class EventExecutionUtils {

    /**
     * @param jsonResponseID the event as "stageID:eventID"
     * @param context the context of the current request (its parameters are the event's)
     * @return the answer of the stage's event handler
     */
    public static IJSONResponse getAJAXResponse(String jsonResponseID, IDIFContext context) {
        String[] ids = jsonResponseID.split(":");
        IStage stage = ids.length == 2 ? DIFIoCRegistry.get(IDEMManager.class).getStage(ids[0]) : null;
        if (stage == null) {
            throw new IllegalArgumentException("No stage event \"" + jsonResponseID + "\" (stageID:eventID)");
        }
        try {
            return (IJSONResponse) stage.getInstance().callEventMethod(ids[1], context);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Event " + jsonResponseID + " failed: " + e.getMessage(), e);
        }
    }
}
