/* Stand-in for the framework's IStage: a registered stage (page). */
package pt.bratevex.dif.dem.interfaces;

public interface IStage extends IEntity {

    IService getService();

    String getOverridesStageID();

    IStageInstance getInstance();
}
