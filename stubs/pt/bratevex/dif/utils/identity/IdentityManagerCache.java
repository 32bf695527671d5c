/* Stand-in for the framework's IdentityManagerCache: a cache of identity data by user id, and the users and groups of the identity manager as data sets, emptied by its RefreshIdentityCacheJob. */
package pt.bratevex.dif.utils.identity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFGroup;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.utils.cache.DIFCacheInvalidatorJob;
import pt.bratevex.dif.utils.jobs.RecurrentJob;
import pt.bratevex.utils.config.ConfigurationException;

public class IdentityManagerCache {

    /** Cached identity data, by user id. */
    private final Map<String, Object> cache = new ConcurrentHashMap<>();

    private static IDataSet<GroupBean> groupsCache;
    private static IDataSet<UserBean> usersCache;

    /** Records by id: one inserted takes the place of the one with its id. */
    private static class Cache<T> extends ListDataSet<T> {

        private final Function<T, String> idOf;

        Cache(Class<T> type, List<T> records, Function<T, String> idOf) {
            super(type, "id", records);
            this.idOf = idOf;
        }

        @Override
        public T insert(T bean) {
            return get(idOf.apply(bean)) == null ? super.insert(bean) : update(bean);
        }
    }

    /** The identity manager's groups, read on first use, or again when reload is set. */
    public static synchronized IDataSet<GroupBean> getGroupsCache(boolean reload) throws IdentityManagerException, DataSetException {
        if (groupsCache == null || reload) {
            List<GroupBean> groups = new ArrayList<>();
            for (IDIFGroup group : DIFIoCRegistry.get(IIdentityManager.class).getAllGroups()) {
                groups.add(new GroupBean(group));
            }
            groupsCache = new Cache<>(GroupBean.class, groups, GroupBean::getId);
        }
        return groupsCache;
    }

    /** The identity manager's users, read on first use, or again when reload is set. */
    public static synchronized IDataSet<UserBean> getUsersCache(boolean reload) throws IdentityManagerException, DataSetException {
        if (usersCache == null || reload) {
            List<UserBean> users = new ArrayList<>();
            for (IDIFUser user : DIFIoCRegistry.get(IIdentityManager.class).getUsersByAttributes(new HashMap<>(), null)) {
                users.add(new UserBean(user));
            }
            usersCache = new Cache<>(UserBean.class, users, UserBean::getId);
        }
        return usersCache;
    }

    public static synchronized boolean isInitialized() {
        return groupsCache != null && usersCache != null;
    }

    /** Runs a reload on a thread of its own, waiting for its end when wait is set. */
    private static void reloadInBackground(Callable<?> reload, boolean wait) throws InterruptedException {
        Thread thread = new Thread(() -> {
            try {
                reload.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
        if (wait) {
            thread.join();
        }
    }

    public static void triggerBackgroundGroupsReload(boolean wait) throws InterruptedException {
        reloadInBackground(() -> getGroupsCache(true), wait);
    }

    public static void triggerBackgroundUsersReload(boolean wait) throws InterruptedException {
        reloadInBackground(() -> getUsersCache(true), wait);
    }

    public static synchronized void addUserToCache(IDIFUser user) throws IdentityManagerException, DataSetException {
        getUsersCache(false).insert(new UserBean(user));
    }

    public static synchronized void addGroupToCache(IDIFGroup group) throws IdentityManagerException, DataSetException, ConfigurationException {
        getGroupsCache(false).insert(new GroupBean(group));
    }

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
            synchronized (IdentityManagerCache.class) {
                groupsCache = null;
                usersCache = null;
            }
            getCurrentExecutionLog().setFeedback(size + " cached identities removed.");
            return true;
        }
    }
}
