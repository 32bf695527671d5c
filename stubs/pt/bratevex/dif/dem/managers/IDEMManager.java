/* Stand-in for the framework's IDEMManager: looks up the registered entities. */
package pt.bratevex.dif.dem.managers;

import java.util.Map;

import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IEntity;
import pt.bratevex.dif.dem.interfaces.IProvider;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;

public interface IDEMManager {

    IStage getStage(String stageID);

    IService getService(String serviceID);

    IProvider getProvider(String providerID);

    Map<String, IProvider> getProviders();

    IApplication getApplication(String applicationID);

    Map<String, IService> getServices(IApplication application);

    Map<String, IStage> getStages(IService service);

    Map<String, IApplication> getApplications(IProvider provider);

    IEntity getEntity(Entity type, String id);
}
