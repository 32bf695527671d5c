package pt.bratevex.dif.presentation.views.jsp.taglibs;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.objects.UILevel;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.utils.common.validation.FilterOperation;

/**
 * Helpers shared by the views' tags.
 */
public class TagLibUtils {

    /** The session attribute that keeps the UI level chosen by the user. */
    public static final String UI_LEVEL_SESSION_ATTRIBUTE = "uiLevel";

    /**
     * @param href the link's address, or "javascript:..." code
     * @param target the window or frame it opens in, or null
     * @param text what stands for the link (HTML)
     * @param title the popup title
     * @param cssClass the link's class attribute as HTML, class="...", or null
     * @param attributes further attributes of the link, as HTML, or null
     * @return the HTML of the link
     */
    public static String getLink(String href, String target, String text, String title, String cssClass, String attributes) {
        return "<a href=\"" + href + "\"" + (target == null ? "" : " target=\"" + target + "\"") + " title=\"" + title + "\""
                + (cssClass == null ? "" : " " + cssClass) + (attributes == null ? "" : " " + attributes) + ">" + text
                + "</a>";
    }

    /**
     * @param javaScript true when href is JavaScript code to run (without "javascript:")
     * @return the HTML of the link
     */
    public static String getLink(String href, String target, String text, String title, String cssClass, String attributes, boolean javaScript) {
        return getLink(javaScript ? "javascript:" + href : href, target, text, title, cssClass, attributes);
    }

    /**
     * @param stageID the stage
     * @param anchor the place in its page to go to, or empty
     * @param parameters its parameters, "a=1&b=2", or empty
     * @return the link to the stage
     */
    public static String getStageLink(String stageID, String anchor, String parameters) {
        return HttpUtils.getStageLinkWithParameters(stageID, parameters) + (anchor == null || anchor.isEmpty() ? "" : "#" + anchor);
    }

    /**
     * @param stageID the stage that gives the document
     * @param documentID the document's ID in the stage
     * @param parameters the request's other parameters, "a=1&b=2", or empty
     * @return the link that gets the document
     */
    public static String getDocLink(String stageID, String documentID, String parameters) {
        return "doc?stage=" + stageID + "&document=" + documentID + (parameters == null || parameters.isEmpty() ? "" : "&" + parameters);
    }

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

    /**
     * @param operation a filter operation
     * @param language the language of the text
     * @return the operation's name for the user (TagLibUtils.messages, key: the operation)
     */
    public static String getFilterOperationMessage(FilterOperation operation, String language) {
        return DIFIoCRegistry.get(IMessageManager.class).collectEntityMessagesFromRepository(TagLibUtils.class).getMessages(language)
                .get(operation.name());
    }
}
