package pt.bratevex.dif.presentation.views.jsp.taglibs;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.presentation.views.jsp.objects.UILevel;

/**
 * Helpers shared by the views' tags.
 */
public class TagLibUtils {

    /** The session attribute that keeps the UI level chosen by the user. */
    public static final String UI_LEVEL_SESSION_ATTRIBUTE = "uiLevel";

    /**
     * @param session the user's session
     * @return the UI level chosen in the session, the rich client when none was chosen
     */
    public static UILevel getUILevel(IDIFSession session) {
        Object level = session.getAttribute(UI_LEVEL_SESSION_ATTRIBUTE);

        if (level == null) {
            return UILevel.RICH_CLIENT;
        }

        return UILevel.valueOf(level.toString().toUpperCase());
    }
}
