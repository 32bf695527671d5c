/* Stand-in for the framework's IWebServiceCallLogger: records the outcome of web service calls. */
package pt.bratevex.dif.utils.logging;

public interface IWebServiceCallLogger {

    /** Records a failed call of the given class and method, with its details. */
    void registerWebServiceCallLogFailure(String className, String methodName, String details);

    /** Records a successful call of the given class and method. */
    void registerWebServiceCallLogSuccess(String className, String methodName);
}
