/* Stand-in for the framework's IdentityManagerCache: a cache of identity data by user id, emptied by its RefreshIdentityCacheJob. */
package pt.bratevex.dif.utils.identity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.utils.cache.DIFCacheInvalidatorJob;
import pt.bratevex.dif.utils.jobs.RecurrentJob;

public class IdentityManagerCache {

    /** Cached identity data, by user id. */
    private final Map<String, Object> cache = new ConcurrentHashMap<>();

    public IdentityManagerCache() {
        DIFCacheInvalidatorJob.registerCache("identity", cache);
    }

    /** The job that empties this cache so that identities are read again. */
    public class RefreshIdentityCacheJob extends RecurrentJob {

        public RefreshIdentityCacheJob() {
            super("System (DIF)", "Identity: refresh identity manager cache");
            setDescription("Empties the identity cache so that users and groups are read again.");
        }

        @Override
        protected boolean executeEachTime() {
            int size = cache.size();
            cache.clear();
            getCurrentExecutionLog().setFeedback(size + " cached identities removed.");
            return true;
        }
    }
}
