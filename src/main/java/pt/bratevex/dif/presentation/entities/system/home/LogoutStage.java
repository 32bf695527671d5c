/*
 * Logout stage that ends the current session's login through the injected session manager and then
 * always redirects, so it declares no view. The target is the redirectStageID parameter when
 * present, otherwise the home stage from the HTTP controller configuration.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import com.google.inject.Inject;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

@StageDefinition(name = "Logout Stage", service = "difhomeservice")
@DispatcherMode(authorize=false)
public class LogoutStage {

  @Parameter
  protected String redirectStageID;

  @Inject
  IConfigurations configurations;

  @Inject
  ISessionManager sessionManager;

  @Execute
  public void execute(IDIFContext context) throws ConfigurationException {
    // Anonymous sessions skip the logout call but still get the redirect below.
    if(context.getSession().isLogged()){
      sessionManager.logOut(context.getSession().getSessionID());
    }
    if (this.redirectStageID == null) {
      // The home stage here is read through the injected configurations, whereas LoginStage uses
      // the HTTPControllerConfiguration singleton.
      context.redirectTo(configurations.readConfiguration(HTTPControllerConfiguration.class).getHomeStageID());
    }
    else {
      context.redirectTo(this.redirectStageID);
    }
  }
}
