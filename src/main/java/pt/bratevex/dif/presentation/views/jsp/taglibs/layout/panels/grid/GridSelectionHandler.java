package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * The records selected in a grid, kept in the session under the grid's selection id. A grid
 * listing whose request brings "selectedIDs" (comma-separated) keeps them for its "_gridID".
 */
public class GridSelectionHandler {

    private final List<String> selectedRecordsIDList = new ArrayList<String>();

    /** @return the selection id of the grid that the stage serves on the AJAX event */
    public static String getSelectionHandlerSessionID(String stageID, String ajaxEventID) {
        return ("gridSelection:" + stageID + ":" + ajaxEventID).toLowerCase();
    }

    /** @return the session's selection of that id (empty the first time) */
    public static GridSelectionHandler getSelectionHandler(IDIFSession session, String selectionID) {
        GridSelectionHandler handler = (GridSelectionHandler) session.getAttribute(selectionID);
        if (handler == null) {
            handler = new GridSelectionHandler();
            session.addAttribute(selectionID, handler);
        }
        return handler;
    }

    public List<String> getSelectedRecordsIDList() {
        return new ArrayList<String>(selectedRecordsIDList);
    }

    /** @param ids the selected records' ids, comma-separated (empty: none) */
    public void setSelectedRecordsIDs(String ids) {
        selectedRecordsIDList.clear();
        for (String id : ids.split(",")) {
            if (!id.isBlank()) {
                selectedRecordsIDList.add(id.trim());
            }
        }
    }
}
