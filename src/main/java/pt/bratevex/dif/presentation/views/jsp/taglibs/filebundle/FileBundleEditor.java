package pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * The file bundle editor: the bundles a session may edit are those it was given.
 */
public class FileBundleEditor {

    private static final String ALLOWED_FILE_BUNDLES = FileBundleEditor.class.getName() + ".allowed";

    /**
     * @return the IDs of the bundles the session may edit
     */
    @SuppressWarnings("unchecked")
    public static List<Long> getAllowedEditFileBundleIDList(IDIFSession session) {
        List<Long> ids = (List<Long>) session.getAttribute(ALLOWED_FILE_BUNDLES);
        if (ids == null) {
            ids = new ArrayList<Long>();
            session.addAttribute(ALLOWED_FILE_BUNDLES, ids);
        }
        return ids;
    }

    /**
     * Lets the session edit the bundle.
     */
    public static void allowEditFileBundleID(IDIFSession session, Long fileBundleID) {
        if (!getAllowedEditFileBundleIDList(session).contains(fileBundleID)) {
            getAllowedEditFileBundleIDList(session).add(fileBundleID);
        }
    }
}
