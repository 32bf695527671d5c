/* Stand-in for the framework's ITask: a unit of work handed to an IMultiThreadExecutor. */
package pt.bratevex.dif.utils.multithreading;

public interface ITask {

    void executeLogic() throws Exception;
}
