/*
 * Backs the general page template view with request parameters that switch layout parts on or off,
 * each with its own default. Most getters combine their flag with the request's embedded mode, so
 * an embedded request hides that part whatever the parameter says. The right side bar is decided
 * separately from the request's main response and the session's login state.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import com.google.inject.Inject;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFResponse;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.presentation.entities.system.error.LicenseViolationErrorStage;
import pt.bratevex.utils.common.StringUtils;

@StageDefinition(name = "DIF Template", service = "difhomeservice")
@View(target="internal/difTemplate.jsp")
@DispatcherMode(authorize=false, authenticate=false)
public class DIFTemplate {

  @Context
  protected IDIFContext context;
  
  @Inject
  protected IDEMManager demManager;
  
  @Parameter(defaultValue="true")
  protected Boolean hideColumns;

  @Parameter(defaultValue="true")
  protected Boolean hideHeader;
    
  @Parameter(defaultValue="true")
  protected Boolean showBackLink;
    
  @Parameter(defaultValue="true")
  protected Boolean showBreadCrumbs;

  @Parameter(defaultValue="true")
  protected Boolean showFooter;

  @Parameter(defaultValue="true")
  protected Boolean showHeader;
  
  @Parameter(defaultValue="false")
  protected Boolean showHeaderUserInfo;

  @Parameter(defaultValue="true")
  protected Boolean showNavigationBar;

  @Parameter(defaultValue="true")
  protected Boolean showPageTitle;

  @Parameter(defaultValue="true")
  protected Boolean showTopBar;

  @Parameter(defaultValue="right")
  protected String rightBarPosition;

  @Parameter(defaultValue="true")
  protected Boolean showTopBarDate;

  @Parameter(defaultValue="true")
  protected Boolean showTopBarGotoContent;

  @Parameter(defaultValue="false")
  protected Boolean showTopLoginLogoutRegisterLink;
  
  @Parameter(defaultValue="true")
  protected Boolean showTopLogoutLink;
  
  public DIFTemplate() {
    super();
  }

  /**
   * Always returns an empty string, so the view gets no extra class for the right bar.
   */
  public String getRightBarCSSClass() {
    return "";
  }

  public String getRightBarPosition() {
    return rightBarPosition;
  }

  /**
   * This and the getters below return the parameter flag only when the request is not in embedded
   * mode.
   */
  public Boolean getShowBackLink() {
    return showBackLink && !context.getRequest().isEmbeddedMode(); 
  }

  public Boolean getShowFooter() {
    return showFooter && !context.getRequest().isEmbeddedMode();
  }

  public void setShowFooter(Boolean showFooter) {
    this.showFooter = showFooter;
  }

  public Boolean getShowHeader() {
    return showHeader && !context.getRequest().isEmbeddedMode();
  }

  public void setShowHeader(Boolean showHeader) {
    this.showHeader = showHeader;
  }

  public Boolean getShowHeaderUserInfo() {
    return showHeaderUserInfo && !context.getRequest().isEmbeddedMode();
  }
  
  public void setShowHeaderUserInfo(Boolean showHeaderUserInfo) {
    this.showHeaderUserInfo = showHeaderUserInfo;
  }

  /**
   * Driven only by embedded mode: there is no parameter for it, so the bar shows on every
   * non-embedded request.
   */
  public boolean getShowLeftSideBar() {
    return !context.getRequest().isEmbeddedMode();
  }

  /**
   * Hidden when "showrightnavbar" is explicitly set to anything Boolean.parseBoolean reads as
   * false. It is shown when there is no main response. For a guest, it is hidden only on the
   * license-violation stage; for a logged-in user, it is hidden only on the configured home stage.
   * Stage IDs are compared ignoring case, and embedded mode hides the bar in every case.
   */
  public boolean getShowRightSideBar() {
    String showRightNavBarParam = StringUtils.toStringOrNull(context.getRequest().getParameter("showrightnavbar"));
    if (showRightNavBarParam != null && ! Boolean.parseBoolean(showRightNavBarParam)) {
      return false;
    }
    
    boolean result = false;
    IDIFResponse mainResponse = (IDIFResponse)context.getRequest().getAttribute("mainResponseObject");
    if (mainResponse == null) {
      result = true;
    }
    else {
      IStageInstance mainStageInstance = mainResponse.getStageInstance();
      if (! context.getSession().isLogged()) {
        result = ! mainStageInstance.getID().equalsIgnoreCase(LicenseViolationErrorStage.class.getSimpleName());
      }
      else {
        String homeStage = demManager.getStage(HTTPControllerConfiguration.getInstance().getHomeStageID()).getID();
        result = ! mainStageInstance.getID().equalsIgnoreCase(homeStage);
      }
    }
            
    return result && ! context.getRequest().isEmbeddedMode();
  }

  public Boolean getShowTopBarDate() {
    return showTopBarDate && !context.getRequest().isEmbeddedMode();
  }

  public void setShowTopBarDate(Boolean showTopBarDate) {
    this.showTopBarDate = showTopBarDate;
  }

  public Boolean getShowTopBarGotoContent() {
    return showTopBarGotoContent && !context.getRequest().isEmbeddedMode();
  }

  public void setShowTopBarGotoContent(Boolean showTopBarGotoContent) {
    this.showTopBarGotoContent = showTopBarGotoContent;
  }

  public Boolean getShowTopLoginLogoutRegisterLink() {
    return showTopLoginLogoutRegisterLink && !context.getRequest().isEmbeddedMode();
  }

  public void setShowTopLoginLogoutRegisterLink(
      Boolean showTopLoginLogoutRegisterLink) {
    this.showTopLoginLogoutRegisterLink = showTopLoginLogoutRegisterLink;
  }

  public Boolean getShowTopLogoutLink() {
    return showTopLogoutLink && !context.getRequest().isEmbeddedMode();
  }
  
  public void setShowTopLogoutLink(Boolean showTopLogoutLink) {
    this.showTopLogoutLink = showTopLogoutLink;
  }

  /**
   * Unlike most getters here, this one and isHideHeader ignore embedded mode and return the
   * parameter as given.
   */
  public boolean isHideColumns() {
    return hideColumns;
  }

  public boolean isHideHeader() {
    return hideHeader;
  }

  public boolean isShowBreadCrumbs() {
    return showBreadCrumbs && !context.getRequest().isEmbeddedMode();
  }

  public boolean isShowNavigationBar() {
    return showNavigationBar && !context.getRequest().isEmbeddedMode();
  }

  
  public boolean isShowPageTitle() {
    return showPageTitle && !context.getRequest().isEmbeddedMode();
  }

  public boolean isShowTopBar() {
    return showTopBar && !context.getRequest().isEmbeddedMode();
  }
}
