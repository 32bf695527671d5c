package pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * The file bundle instance editor: a page that shows the editor of an instance lets its session edit
 * that instance.
 */
public class FileBundleInstanceEditor {

    private static final String ALLOWED_INSTANCES = FileBundleInstanceEditor.class.getName() + ".allowed";

    /**
     * @return the IDs of the instances the session may edit
     */
    @SuppressWarnings("unchecked")
    public static List<String> getAllowedEditFileBundleInstanceIDList(IDIFSession session) {
        List<String> ids = (List<String>) session.getAttribute(ALLOWED_INSTANCES);
        if (ids == null) {
            ids = new ArrayList<String>();
            session.addAttribute(ALLOWED_INSTANCES, ids);
        }
        return ids;
    }

    /**
     * Lets the session edit the instance, as showing its editor does.
     */
    public static void allowEditFileBundleInstanceID(IDIFSession session, String fileBundleInstanceID) {
        if (!getAllowedEditFileBundleInstanceIDList(session).contains(fileBundleInstanceID)) {
            getAllowedEditFileBundleInstanceIDList(session).add(fileBundleInstanceID);
        }
    }
}
