/*
 * Stand-in for the framework's SanityCheckThread: runs the general sanity checks once and keeps
 * their results in the session of the context it was started from: "SANITY_CHECK_RESULTS" (the
 * list) and "SANITY_CHECK_RESULT" (a Boolean, true when every check passed).
 */
package pt.bratevex.dif.sanitycheck.manager;

import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.sanitycheck.GeneralCheckUp;
import pt.bratevex.dif.sanitycheck.ExecutionResult;
import pt.bratevex.dif.sanitycheck.TestResult;

public class SanityCheckThread extends Thread {

    private final IDIFSession session;

    public SanityCheckThread(IDIFContext context) {
        super("SanityCheck");
        this.session = context.getSession();
        setDaemon(true);
    }

    @Override
    public void run() {
        List<TestResult> results = new GeneralCheckUp().runAll();
        boolean passed = true;
        for (TestResult result : results) {
            passed &= result.getExecutionResult() == ExecutionResult.PASSED;
        }
        session.addAttribute("SANITY_CHECK_RESULTS", results);
        session.addAttribute("SANITY_CHECK_RESULT", passed);
    }
}
