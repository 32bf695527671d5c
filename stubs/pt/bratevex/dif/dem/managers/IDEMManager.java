/* Stand-in for the framework's IDEMManager: looks up the registered entities. */
package pt.bratevex.dif.dem.managers;

import pt.bratevex.dif.dem.interfaces.IStage;

public interface IDEMManager {

    IStage getStage(String stageID);
}
