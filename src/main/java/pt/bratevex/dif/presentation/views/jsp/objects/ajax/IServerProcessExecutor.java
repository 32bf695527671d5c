package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Map;

/**
 * The work of a server process, reporting its progress on the worker.
 */
public interface IServerProcessExecutor {

    public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language);
}
