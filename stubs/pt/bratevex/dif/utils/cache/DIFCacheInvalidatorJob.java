/* Stand-in for the framework's DIFCacheInvalidatorJob: a job that empties the caches registered with it. */
package pt.bratevex.dif.utils.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.utils.jobs.RecurrentJob;

public class DIFCacheInvalidatorJob extends RecurrentJob {

    /** The caches to empty, by name. */
    private static final Map<String, Map<?, ?>> CACHES = new LinkedHashMap<>();

    public DIFCacheInvalidatorJob() {
        super("System (DIF)", "Caches: invalidate caches");
        setDescription("Empties the registered caches so that they are read again.");
    }

    /** Registers a cache (a synchronized or concurrent map) to be emptied by this job. */
    public static void registerCache(String name, Map<?, ?> cache) {
        synchronized (CACHES) {
            CACHES.put(name, cache);
        }
    }

    @Override
    protected boolean executeEachTime() {
        synchronized (CACHES) {
            for (Map.Entry<String, Map<?, ?>> cache : CACHES.entrySet()) {
                int size = cache.getValue().size();
                cache.getValue().clear();
                getCurrentExecutionLog().setFeedback("Cache \"" + cache.getKey() + "\": " + size + " entries removed.");
            }
        }
        return true;
    }
}
