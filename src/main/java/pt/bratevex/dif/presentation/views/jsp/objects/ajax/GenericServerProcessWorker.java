package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * Runs a server process for a session, one per process id: the first request starts it (in its own
 * thread when asked) and the following ones with the same id find it and read its progress.
 */
public class GenericServerProcessWorker {

    private static final long WAIT_FOR_END_MILLIS = 1000;

    private final IDIFSession session;
    private final String sessionKey;
    private final Map<String, String> props = Collections.synchronizedMap(new LinkedHashMap<>());
    private Thread thread;
    private volatile int total;
    private volatile int current;
    private volatile String actionDescription;
    private volatile boolean ended;
    private volatile boolean failed;

    private GenericServerProcessWorker(IDIFSession session, String processID) {
        this.session = session;
        this.sessionKey = "serverProcess:" + processID;
    }

    /**
     * @return the session's worker for the process id, started on the executor when there is none
     *         (waiting up to a second for it to end, so that a short process reports its end at once)
     */
    public static GenericServerProcessWorker getInstance(IServerProcessExecutor executor, IDIFSession session, String processID,
            Map<String, Object> params, boolean inNewThread) {
        GenericServerProcessWorker worker = (GenericServerProcessWorker) session.getAttribute("serverProcess:" + processID);
        if (worker == null) {
            GenericServerProcessWorker newWorker = new GenericServerProcessWorker(session, processID);
            session.addAttribute(newWorker.sessionKey, newWorker);
            Map<String, Object> parameters = params == null ? new LinkedHashMap<>() : params;
            Runnable work = () -> {
                try {
                    executor.execute(newWorker, parameters, session.getLanguage());
                } catch (RuntimeException e) {
                    newWorker.setActionDescription(e.getMessage());
                    newWorker.setProcessFailed();
                }
            };
            if (inNewThread) {
                newWorker.thread = new Thread(work, "server process " + processID);
                newWorker.thread.setDaemon(true);
                newWorker.thread.start();
                try {
                    newWorker.thread.join(WAIT_FOR_END_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                work.run();
            }
            worker = newWorker;
        }
        return worker;
    }

    public Map<String, String> getProps() {
        return props;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotal(long total) {
        this.total = (int) Math.min(total, Integer.MAX_VALUE);
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setActionDescription(String actionDescription) {
        this.actionDescription = actionDescription;
    }

    public void setProcessEnded() {
        this.ended = true;
    }

    public void setProcessFailed() {
        this.failed = true;
    }

    public ServerProcessResult getResult() {
        return new ServerProcessResult(total, current, actionDescription, ended, failed, props);
    }

    /**
     * @return the process's state; once it ended or failed, the session forgets the worker
     */
    public ServerProcessResult getResultAndCleanupAfterFinish() {
        boolean finished = ended || failed;
        ServerProcessResult result = getResult();
        if (finished) {
            session.addAttribute(sessionKey, null);
        }
        return result;
    }
}
