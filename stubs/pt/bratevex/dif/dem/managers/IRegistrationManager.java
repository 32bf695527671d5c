/* Stand-in for the framework's IRegistrationManager: the client each entity is registered to. */
package pt.bratevex.dif.dem.managers;

import pt.bratevex.dif.dem.interfaces.IStage;

public interface IRegistrationManager {

    String getStageClientName(IStage stage);
}
