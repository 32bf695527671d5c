/*
 * Right navigation bar stage, open to anonymous users, whose view reads three things from it: the
 * main content stage from the request, the showUserInfo flag and the publicity text.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.interfaces.IStage;

@StageDefinition(id = "difrightnavbar", name = "Right Navigation Bar", service = "difhomeservice")
@View(target="internal/rightnavbar.jsp", defaultView=true)
@DispatcherMode(authenticate=false, authorize=false)
public class RightNavBar {
	
	@Context
	protected IDIFContext	context;
	
	/**
	 * Defaults to true when no value is supplied; the setter lets code change it for the current
	 * render.
	 */
	@Parameter(defaultValue = "true")
	protected Boolean showUserInfo;
	
	/**
	 * Same lookup as in LeftNavBar: null when the request has no contentStage attribute.
	 */
	public IStage getContentStage() {
		return (IStage) this.context.getRequest().getAttribute("contentStage");
	}
	
	/**
	 * Logged-in users never get publicity; others get the cached content for the context language,
	 * or null outside the configured window.
	 */
	public String getPublicity() {
		if (this.context.getSession().isLogged()) {
			return null;
		}
		return Publicity.getPublicityContent(this.context.getLanguage());
	}

	public Boolean getShowUserInfo() {
		return showUserInfo;
	}

	public void setShowUserInfo(Boolean showUserInfo) {
		this.showUserInfo = showUserInfo;
	}
	
}
