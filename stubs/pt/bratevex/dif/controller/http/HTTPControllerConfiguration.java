/* Stand-in for the framework's HTTPControllerConfiguration: the controller's settings. */
package pt.bratevex.dif.controller.http;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class HTTPControllerConfiguration {

    private String homeStageID = "difhomestage";
    private Boolean showChangeLanguage = false;
    private Boolean showChangeUIMode = false;
    private Boolean showSiteMap = true;
    private Boolean showSubFooter = true;
    private String siteMapStageID = "sitemap";

    public static HTTPControllerConfiguration getInstance() {
        return ConfigurationsPropertiesImpl.instance(HTTPControllerConfiguration.class);
    }

    public String getHomeStageID() {
        return homeStageID;
    }

    public void setHomeStageID(String homeStageID) {
        this.homeStageID = homeStageID;
    }

    public Boolean getShowChangeLanguage() {
        return showChangeLanguage;
    }

    public void setShowChangeLanguage(Boolean showChangeLanguage) {
        this.showChangeLanguage = showChangeLanguage;
    }

    public Boolean getShowChangeUIMode() {
        return showChangeUIMode;
    }

    public void setShowChangeUIMode(Boolean showChangeUIMode) {
        this.showChangeUIMode = showChangeUIMode;
    }

    public Boolean getShowSiteMap() {
        return showSiteMap;
    }

    public void setShowSiteMap(Boolean showSiteMap) {
        this.showSiteMap = showSiteMap;
    }

    public Boolean getShowSubFooter() {
        return showSubFooter;
    }

    public void setShowSubFooter(Boolean showSubFooter) {
        this.showSubFooter = showSubFooter;
    }

    public String getSiteMapStageID() {
        return siteMapStageID;
    }

    public void setSiteMapStageID(String siteMapStageID) {
        this.siteMapStageID = siteMapStageID;
    }
}
