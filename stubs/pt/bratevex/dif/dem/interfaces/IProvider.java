/* Stand-in for the framework's IProvider: a registered provider. */
package pt.bratevex.dif.dem.interfaces;

import java.util.Map;

public interface IProvider extends IEntity {

    Map<String, IApplication> getApplications();
}
