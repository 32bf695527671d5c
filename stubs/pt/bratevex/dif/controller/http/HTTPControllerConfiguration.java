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
    private String loginStageID = "loginstage";
    private String listenerName = "page";
    /** The stage shown for a request that names no registered stage. */
    private String stageNotFoundStageID = "errorstagebadstageid";
    /** The stage shown for an exception that no stage's @ExceptionHandler names. */
    private String errorStageID = "errorstage";

    public static HTTPControllerConfiguration getInstance() {
        return ConfigurationsPropertiesImpl.instance(HTTPControllerConfiguration.class);
    }

    private String serverBaseURL;

    public String getServerBaseURL() {
        return serverBaseURL;
    }

    public void setServerBaseURL(String serverBaseURL) {
        this.serverBaseURL = serverBaseURL;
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

    public String getLoginStageID() {
        return loginStageID;
    }

    public void setLoginStageID(String loginStageID) {
        this.loginStageID = loginStageID;
    }

    public String getListenerName() {
        return listenerName;
    }

    public void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }

    public String getStageNotFoundStageID() {
        return stageNotFoundStageID;
    }

    public void setStageNotFoundStageID(String stageNotFoundStageID) {
        this.stageNotFoundStageID = stageNotFoundStageID;
    }

    public String getErrorStageID() {
        return errorStageID;
    }

    public void setErrorStageID(String errorStageID) {
        this.errorStageID = errorStageID;
    }
}
