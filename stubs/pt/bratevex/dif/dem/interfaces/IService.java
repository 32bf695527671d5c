/* Stand-in for the framework's IService: a registered service. */
package pt.bratevex.dif.dem.interfaces;

public interface IService extends IEntity {

    IApplication getApplication();
}
