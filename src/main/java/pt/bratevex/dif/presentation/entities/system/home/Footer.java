package pt.bratevex.dif.presentation.entities.system.home;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.presentation.config.PresentationConfiguration;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.common.StringUtils;

/**
 * <p>
 * Class used to create the application footer.
 * </p>
 *
 */
@StageDefinition(name = "Footer", service = "difhomeservice", id = "diffooter")
@View(target = "internal/footer.jsp", defaultView = true)
@DispatcherMode(authenticate = false, authorize = false)
public class Footer
    extends AbstractDIFAdminStage {

    /**
     * Shared by every Footer instance, keyed by application ID. Each application has at most one
     * template ID here.
     */
    private static Map<String, String> applicationSpecificSubFooterText = new HashMap<String, String>();

    /**
     * Given an application id, stores the template ID of the application specific footer text that should be used in presentation.
     * 
     * @param appID
     *            the application ID
     * @param subFooterText
     *            the template ID of the application specific footer text to use instead of the default footer text
     */
    public static synchronized void addApplicationSpecificSubFooterText(String appID, String subFooterText) {
        // A later call for the same application ID replaces the earlier template ID.
        applicationSpecificSubFooterText.put(appID, subFooterText);
    }

    /**
     * Get the content stage
     * 
     * @return the content stage
     */
    public IStage getContentStage() {

        return (IStage) context.getRequest().getAttribute("contentStage");
    }

    /**
     * Returns whether to show the site map or not.
     * 
     * @return true to show the site map, false otherwise
     */
    public boolean getShowSiteMap() {

        return HTTPControllerConfiguration.getInstance().getShowSiteMap();
    }

    /**
     * Returns whether to show the sub-footer or not.
     * This method will return true if the property {@link HTTPControllerConfiguration#getShowSubFooter()} is set to true
     *  and if the content stage is the home stage or overrides it.
     * 
     * @return true to show the sub-footer, false otherwise
     */
    public boolean getShowSubFooter() {

        HTTPControllerConfiguration config = HTTPControllerConfiguration.getInstance();
        // Stage IDs are compared ignoring case. A stage that overrides the home stage also gets
        // the sub-footer.
        return config.getShowSubFooter() && (config.getHomeStageID().equalsIgnoreCase(getContentStage().getID()) || config.getHomeStageID().equalsIgnoreCase(getContentStage().getOverridesStageID()));
    }

    /**
     * Returns the ID of the site map stage.
     * 
     * @return the site map stage ID
     */
    public String getSiteMapStageID() {

        return HTTPControllerConfiguration.getInstance().getSiteMapStageID();
    }

    /**
     * Method used to retrieve the footer text, either from the {@link PresentationConfiguration#getTemplateSubFooterText()} text template ID
     * or some application specific footer text (see {@linkplain #addApplicationSpecificSubFooterText(String, String)}).
     * 
     * @return the footer text to show
     */
    public String getSubFooterText() {

        try {
            // If any call in this chain fails, the catch below returns an empty footer.
            String appID = context.getMainResponse().getStageInstance().getService().getApplication().getID();
            String customSubFooterTextTemplate = applicationSpecificSubFooterText.get(appID);
            String customSubFooterText = null;

            // A missing or blank template ID for the application means the default template is
            // used.
            if (StringUtils.isNotBlank(customSubFooterTextTemplate)) {
                customSubFooterText = StringUtils.toStringOrNull(TemplateUtils.getTemplateContent(customSubFooterTextTemplate, context.getSession().getLanguage(), null));
            }

            // A custom template that renders blank also falls back to the default sub-footer
            // template.
            return StringUtils.isNotBlank(customSubFooterText) ? customSubFooterText : StringUtils.toStringOrNull(TemplateUtils.getTemplateContent(PresentationConfiguration.getInstance()
                            .getTemplateSubFooterText(), context.getSession().getLanguage(), null));
        } catch (Exception e) {
            // Any failure gives an empty sub-footer rather than failing the page render.
            return "";
        }
    }
}
