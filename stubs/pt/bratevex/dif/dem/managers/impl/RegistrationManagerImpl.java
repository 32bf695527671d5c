/*
 * Stand-in for the framework's RegistrationManagerImpl: an application's registration names its
 * client in the setting "RegistrationManagerImpl.client.<application id>"; none means unregistered.
 */
package pt.bratevex.dif.dem.managers.impl;

import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class RegistrationManagerImpl implements IRegistrationManager {

    @Override
    public String getStageClientName(IStage stage) {
        if (stage == null || stage.getService() == null || stage.getService().getApplication() == null) {
            return null;
        }
        return ConfigurationsPropertiesImpl.getSetting("RegistrationManagerImpl.client." + stage.getService().getApplication().getID());
    }
}
