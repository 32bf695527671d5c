/* Stand-in for the framework's IMultiThreadExecutor: a pool of threads that runs submitted tasks. */
package pt.bratevex.dif.utils.multithreading;

public interface IMultiThreadExecutor {

    /** Queues the task on the pool. */
    void submitTask(ITask task);

    /** Accepts no more tasks and waits until every submitted task has ended. */
    void waitForAllThreadsToFinish() throws InterruptedException;
}
