/* Stand-in for the framework's IEntity: a registered provider, application, service or stage. */
package pt.bratevex.dif.dem.interfaces;

public interface IEntity {

    String getID();

    String getName();
}
