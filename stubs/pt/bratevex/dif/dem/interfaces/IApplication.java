/* Stand-in for the framework's IApplication: a registered application. */
package pt.bratevex.dif.dem.interfaces;

public interface IApplication extends IEntity {

    IProvider getProvider();
}
