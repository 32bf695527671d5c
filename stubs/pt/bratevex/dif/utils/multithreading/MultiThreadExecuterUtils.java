/* Stand-in for the framework's MultiThreadExecuterUtils: creates named fixed-size thread pools over java.util.concurrent. */
package pt.bratevex.dif.utils.multithreading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import pt.bratevex.dif.utils.logging.DIFLogger;

public final class MultiThreadExecuterUtils {

    private MultiThreadExecuterUtils() {
    }

    /** A pool of the given number of threads, named "<name>-1", "<name>-2", ... */
    public static IMultiThreadExecutor newExecutionPool(String name, int threads) {
        return new PoolExecutor(name, threads);
    }

    private static final class PoolExecutor implements IMultiThreadExecutor {

        private final String name;

        private final ExecutorService pool;

        PoolExecutor(String name, int threads) {
            this.name = name;
            AtomicInteger counter = new AtomicInteger();
            this.pool = Executors.newFixedThreadPool(Math.max(1, threads), runnable -> {
                Thread thread = new Thread(runnable, name + "-" + counter.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });
        }

        @Override
        public void submitTask(ITask task) {
            pool.execute(() -> {
                try {
                    task.executeLogic();
                } catch (Exception e) {
                    DIFLogger.getLogger().error("Task of pool \"" + name + "\" failed: " + e);
                    DIFLogger.getLogger().debug(e);
                }
            });
        }

        @Override
        public void waitForAllThreadsToFinish() throws InterruptedException {
            pool.shutdown();
            while (!pool.awaitTermination(1, TimeUnit.MINUTES)) {
                DIFLogger.getLogger().debug("Still waiting for the tasks of pool \"" + name + "\"");
            }
        }
    }
}
