/* Stand-in for the framework's IApplication: a registered application. */
package pt.bratevex.dif.dem.interfaces;

import java.util.Map;

public interface IApplication extends IEntity {

    IProvider getProvider();

    /** True unless the application is @Registrable and not registered. */
    boolean isRegistered();

    Map<String, IService> getServices();
}
