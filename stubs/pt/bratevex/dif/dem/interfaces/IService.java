/* Stand-in for the framework's IService: a registered service. */
package pt.bratevex.dif.dem.interfaces;

import java.util.Map;

public interface IService extends IEntity {

    IApplication getApplication();

    Map<String, IStage> getStages();

    /** Whether the service's application is registered. */
    default boolean isRegistered() {
        return getApplication() != null && getApplication().isRegistered();
    }
}
