/* Stand-in for the framework's IStageInstance: one instance of a stage, serving a request. */
package pt.bratevex.dif.dem.interfaces;

public interface IStageInstance {

    String getID();

    IService getService();
}
