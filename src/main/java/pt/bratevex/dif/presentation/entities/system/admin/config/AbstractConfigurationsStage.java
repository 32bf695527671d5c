/*
 * Base stage for the configuration admin pages. It injects the configuration API, the
 * configurations database service and the stage messages. On init, a true refresh parameter
 * reloads configurations and then sends the refresh server message. It also exposes the values
 * views read: group editing rights, the server UID and any pending machine ID change.
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import com.google.inject.Inject;

import java.util.Map;

import pt.bratevex.dif.configurations.ConfigurationsDatabaseImpl;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.managers.impl.model.IConfigurationsService;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.servermanager.ServerManagerException;
import pt.bratevex.dif.servermanager.messages.ServerMessageRefreshConfigurations;
import pt.bratevex.dif.startup.DIFGeneralConfigurationParameters;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

public class AbstractConfigurationsStage extends AbstractDIFAdminStage {

	@Inject
	protected IConfigurations        configAPI;
	@Inject
	protected IConfigurationsService configsDB;
	@Parameter
	protected Boolean                refresh;
	@InjectMessages
	protected Map<String, String>    stageMessages;

	public boolean getCanEditGroups() {
		// Editing is allowed when any one of these four settings or modes is on.
		return DIFGeneralConfigurationParameters.getInstance().getAllowConfigurationSetAdministration() || DIFStartupConfiguration.getDeveloperMode() || DIFStartupConfiguration.getDemoMode()
		    || DIFStartupConfiguration.getTestingMode();
	}

	public String getServerUID() {
		// The cast assumes the injected configuration API is the database implementation; any
		// other implementation throws ClassCastException.
		ConfigurationsDatabaseImpl configDatabaseAPI = (ConfigurationsDatabaseImpl) configAPI;
		return configDatabaseAPI.getServerUID();
	}

	@Init
	public void init() throws ConfigurationException, ServerManagerException {
		// Comparing against Boolean.TRUE treats an absent, null refresh parameter as false.
		if (Boolean.TRUE.equals(this.refresh)) {
			ServerMessageRefreshConfigurations.refreshConfigurations();
			ServerMessageRefreshConfigurations.sendMessage();
		}
	}

	public boolean isMachineIDChangePending() {
		return DIFStartupConfiguration.hasMachineIDNameChangePending();
	}

}
