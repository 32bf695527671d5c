/*
 * Backs the page header view with display flags: each @Parameter field takes its annotation
 * default unless a value is supplied, and the accessors hand those flags, plus a few derived from
 * configuration and startup mode, to the header view. Configuration and request context arrive by
 * injection, so the accessors that read the context only work once the framework has set it. The
 * execute method does no work, leaving the stage as a holder of parameters and computed flags.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import com.google.inject.Inject;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.presentation.config.PresentationConfiguration;
import pt.bratevex.dif.presentation.views.jsp.objects.UILevel;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.utils.config.IConfigurations;

/**
 * <p>
 * Class used to create the workspace header.
 * </p>
 *
 */
@StageDefinition(name = "Header", service = "difhomeservice", id = "difheader")
@View(target = "internal/header.jsp", defaultView = true)
@DispatcherMode(authenticate = false, authorize = false)
public class Header {

    @Inject
    protected IConfigurations config;

    @Context
    protected IDIFContext context;

    @Parameter(defaultValue = "true")
    protected Boolean       hideColumns;

    @Parameter(defaultValue = "true")
    protected Boolean       hideHeader;

    @Parameter(defaultValue = "true")
    protected Boolean       showBreadCrumbs;

    @Parameter(defaultValue = "false")
    protected Boolean       showHeader;

    @Parameter(defaultValue = "false")
    protected Boolean       showHeaderUserInfo;

    @Parameter(defaultValue = "true")
    protected Boolean       showNavigationBar;

    @Parameter(defaultValue = "true")
    protected Boolean       showTopBar;

    @Parameter(defaultValue = "true")
    protected Boolean       showTopBarDate;

    @Parameter(defaultValue = "true")
    protected Boolean       showTopBarGotoContent;

    @Parameter(defaultValue = "false")
    protected Boolean       showTopLoginLogoutRegisterLink;

    @Parameter(defaultValue = "true")
    protected Boolean       showTopLogoutLink;

    @Parameter
    protected String        themeID;

    @Execute
    public void execute()
        throws Exception {

    }

    /**
     * True only when collapsible areas are enabled in the presentation configuration and the
     * session's UI level is rich client; any other UI level turns collapsing off even when the
     * configuration allows it.
     */
    public boolean getCanCollapse() {

        return PresentationConfiguration.getInstance().getCollapsibleAreas() && UILevel.RICH_CLIENT == TagLibUtils.getUILevel(context.getSession());
    }

    /**
     * Get the content stage
     *
     * @return the content stage
     */
    public IStage getContentStage() {

        // Reads whatever was stored under the "contentStage" request attribute, so it depends on
        // that attribute having been set earlier in the request, and the cast throws
        // ClassCastException if a non-stage object sits there.
        return (IStage) context.getRequest().getAttribute("contentStage");
    }

    public boolean getShowChangeLanguage() {

        // Developer mode forces the language switcher on whatever the HTTP controller setting
        // says; outside developer mode that setting alone decides.
        return DIFStartupConfiguration.getDeveloperMode() || HTTPControllerConfiguration.getInstance().getShowChangeLanguage();
    }

    public boolean getShowChangeTheme() {

        // Any of developer, testing or demo mode turns this on; outside those modes the HTTP
        // controller configuration value decides.
        return DIFStartupConfiguration.getDeveloperMode() || DIFStartupConfiguration.getTestingMode() || DIFStartupConfiguration.getDemoMode() || HTTPControllerConfiguration.getInstance().getShowChangeUIMode();
    }

    public boolean getShowChangeUIMode() {

        // Same rule as the theme switch: developer, testing or demo mode enable it, otherwise the
        // HTTP controller UI-mode setting applies.
        return DIFStartupConfiguration.getDeveloperMode() || DIFStartupConfiguration.getTestingMode() || DIFStartupConfiguration.getDemoMode() || HTTPControllerConfiguration.getInstance().getShowChangeUIMode();
    }

    public Boolean getShowHeader() {

        return showHeader;
    }

    public void setShowHeader(Boolean showHeader) {

        this.showHeader = showHeader;
    }

    public Boolean getShowHeaderUserInfo() {

        return showHeaderUserInfo;
    }

    public void setShowHeaderUserInfo(Boolean showHeaderUserInfo) {

        this.showHeaderUserInfo = showHeaderUserInfo;
    }

    public Boolean getShowTopBarDate() {

        return showTopBarDate;
    }

    public void setShowTopBarDate(Boolean showTopBarDate) {

        this.showTopBarDate = showTopBarDate;
    }

    public Boolean getShowTopBarGotoContent() {

        return showTopBarGotoContent;
    }

    public void setShowTopBarGotoContent(Boolean showTopBarGotoContent) {

        this.showTopBarGotoContent = showTopBarGotoContent;
    }

    public Boolean getShowTopLoginLogoutRegisterLink() {

        return showTopLoginLogoutRegisterLink;
    }

    public void setShowTopLoginLogoutRegisterLink(Boolean showTopLoginLogoutRegisterLink) {

        this.showTopLoginLogoutRegisterLink = showTopLoginLogoutRegisterLink;
    }

    public Boolean getShowTopLogoutLink() {

        return showTopLogoutLink;
    }

    public void setShowTopLogoutLink(Boolean showTopLogoutLink) {

        this.showTopLogoutLink = showTopLogoutLink;
    }

    public boolean isHideColumns() {

        // The Boolean field is auto-unboxed here, so this relies on the annotation default keeping
        // the value non-null, since unboxing null throws NullPointerException; the same holds for
        // the other primitive boolean accessors below.
        return hideColumns;
    }

    public boolean isHideHeader() {

        return hideHeader;
    }

    public boolean isShowBreadCrumbs() {

        return showBreadCrumbs;
    }

    public boolean isShowNavigationBar() {

        return showNavigationBar;
    }

    public boolean isShowTopBar() {

        return showTopBar;
    }
}
