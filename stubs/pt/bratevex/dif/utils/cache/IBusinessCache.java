/* Stand-in for the framework's IBusinessCache: a cache of the application that the administration may clear; bound to this interface by id. */
package pt.bratevex.dif.utils.cache;

public interface IBusinessCache {

    String getId();

    void clearCache();
}
