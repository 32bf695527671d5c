/* Stand-in for the framework's AbstractBusinessCache: a business cache with its id (its @IoCBindingID), name, description, application, how long ago it was (re)started and its expiration. */
package pt.bratevex.dif.utils.cache;

import pt.bratevex.utils.ioc.modules.IoCBindingID;

public abstract class AbstractBusinessCache implements IBusinessCache {

    private final String cacheName;
    private final String cacheDescription;
    private final String appName;
    private long cacheDate = System.currentTimeMillis();

    protected AbstractBusinessCache(String cacheName, String cacheDescription, String appName) {
        this.cacheName = cacheName;
        this.cacheDescription = cacheDescription;
        this.appName = appName;
    }

    /** The id the cache is bound under. */
    public String getId() {
        IoCBindingID id = getClass().getAnnotation(IoCBindingID.class);
        return id != null ? id.value() : getClass().getSimpleName();
    }

    public String getCacheName() {
        return cacheName;
    }

    public String getCacheDescription() {
        return cacheDescription;
    }

    public String getAppName() {
        return appName;
    }

    /** How long ago the cache was started or last cleared, in milliseconds. */
    public synchronized Long getCacheDate() {
        return System.currentTimeMillis() - cacheDate;
    }

    /** Seconds the cache's entries live; null when they do not expire. */
    public Long getExpirationTime() {
        return null;
    }

    public synchronized void clearCache() {
        clear();
        cacheDate = System.currentTimeMillis();
    }

    /** Empties the cache. */
    protected abstract void clear();
}
