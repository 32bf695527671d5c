/* Stand-in for the framework's IStageInstance: one instance of a stage, serving a request. */
package pt.bratevex.dif.dem.interfaces;

public interface IStageInstance {

    String getID();

    IService getService();

    /** The context of the request it serves. */
    pt.bratevex.dif.controller.interfaces.IDIFContext getContext();

    /** The stage's parameters: those it declares and those it added. */
    pt.bratevex.dif.dem.objects.parameters.IParameters getParameters();

    /** The errors of the request's parameters. */
    pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors getParameterErrors();

    /** Runs the stage's handler of the AJAX event for the context's request (its parameters read, @Init run) and gives its answer. */
    Object callEventMethod(String eventID, pt.bratevex.dif.controller.interfaces.IDIFContext context) throws Exception;

    /** The stage's message with the key, in the language of the request it serves (or the default one). */
    String getMessage(String messageID);
}
