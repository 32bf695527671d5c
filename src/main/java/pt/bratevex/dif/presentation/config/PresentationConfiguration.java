/*
 * Holds the presentation layer's settings as plain properties: collapsible areas, the page CSS
 * template, the publicity display window and content location, the sub-footer and password
 * recovery templates, and a theme ID. getInstance reads the shared instance through the
 * configurations service in the IoC registry. The getters and setters only hold values and check
 * nothing.
 */
package pt.bratevex.dif.presentation.config;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

/**
 * The presentation layer's settings, read through the {@link IConfigurations} API.
 */
public class PresentationConfiguration {

    /**
     * Boxed, so a setter can leave it null; it starts true, so areas are collapsible unless a
     * setting or setter turns them off.
     */
    private Boolean collapsibleAreas = true;

    /** The CSS template of the pages (a setting). */
    private String httpCSSTemplate;

    /**
     * Kept as text; this class parses no dates, so each reader must handle the format.
     */
    private String endShowPublicityDate;

    private String initialShowPublicityDate;

    private String publicityContentLocation;

    private String templateSubFooterText;

    /** The template of the password recovery mail; none by default (the stage's own text is sent). */
    private String templatePasswordRecoveryPolicy;

    /**
     * Boxed Long, null while no theme is set.
     */
    private Long themeID;

    /**
     * @return the shared configuration instance
     */
    public static PresentationConfiguration getInstance() {
        try {
            return DIFIoCRegistry.get(IConfigurations.class).readConfiguration(PresentationConfiguration.class);
        } catch (ConfigurationException e) {
            // Wraps the checked ConfigurationException, so a failed read shows up as an unchecked
            // IllegalStateException at the first call.
            throw new IllegalStateException(e);
        }
    }

    public String getHttpCSSTemplate() {
        return httpCSSTemplate;
    }

    public void setHttpCSSTemplate(String httpCSSTemplate) {
        this.httpCSSTemplate = httpCSSTemplate;
    }

    public Boolean getCollapsibleAreas() {
        return collapsibleAreas;
    }

    public void setCollapsibleAreas(Boolean collapsibleAreas) {
        this.collapsibleAreas = collapsibleAreas;
    }

    public String getEndShowPublicityDate() {
        return endShowPublicityDate;
    }

    public void setEndShowPublicityDate(String endShowPublicityDate) {
        this.endShowPublicityDate = endShowPublicityDate;
    }

    public String getInitialShowPublicityDate() {
        return initialShowPublicityDate;
    }

    public void setInitialShowPublicityDate(String initialShowPublicityDate) {
        this.initialShowPublicityDate = initialShowPublicityDate;
    }

    public String getPublicityContentLocation() {
        return publicityContentLocation;
    }

    public void setPublicityContentLocation(String publicityContentLocation) {
        this.publicityContentLocation = publicityContentLocation;
    }

    /**
     * Returns null, not zero, when no theme is set; callers that unbox it must check first.
     */
    public Long getThemeID() {
        return themeID;
    }

    public void setThemeID(Long themeID) {
        this.themeID = themeID;
    }

    public String getTemplateSubFooterText() {
        return templateSubFooterText;
    }

    public void setTemplateSubFooterText(String templateSubFooterText) {
        this.templateSubFooterText = templateSubFooterText;
    }

    public String getTemplatePasswordRecoveryPolicy() {
        return templatePasswordRecoveryPolicy;
    }

    public void setTemplatePasswordRecoveryPolicy(String templatePasswordRecoveryPolicy) {
        this.templatePasswordRecoveryPolicy = templatePasswordRecoveryPolicy;
    }
}
