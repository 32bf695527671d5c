/*
 * Backs the page shown after a password change and tells it which stage to return to.
 * getOriginalStage prefers the stagetoredirectid request parameter that ChangePasswordStage passes
 * in its redirection. When that parameter is missing, it returns the home stage ID read from the
 * HTTP controller configuration.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import com.google.inject.Inject;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

@StageDefinition(
		name="Change Password Success Stage",
		service="difhomeservice"
	)
	@View(target="internal/changePasswordSuccessStage.jsp")
	@DispatcherMode(authorize = false)
	public class ChangePasswordSuccessStage {

	    @Context
	    IDIFContext context;
	    
	    @Inject
		private IConfigurations				configurations;

	    public String getOriginalStage() throws ConfigurationException{
	    	// Only a null parameter falls back to the home stage; any other value is returned
	    	// through toString, as it stands.
	    	if (context.getRequest().getParameters().get("stagetoredirectid") != null) {
				return context.getRequest().getParameters().get("stagetoredirectid").toString();
	    	}else{
	    		return ((HTTPControllerConfiguration) configurations.readConfiguration(HTTPControllerConfiguration.class)).getHomeStageID();
	    	}
	    }
	    
	}
