/* Stand-in for the framework's IProvider: a registered provider. */
package pt.bratevex.dif.dem.interfaces;

public interface IProvider extends IEntity {
}
