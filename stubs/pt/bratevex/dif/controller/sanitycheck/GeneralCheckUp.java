/* Stand-in for the framework's GeneralCheckUp: the general sanity checks, run on this machine (the Java version, the repository). */
package pt.bratevex.dif.controller.sanitycheck;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.sanitycheck.ExecutionResult;
import pt.bratevex.dif.sanitycheck.TestResult;

public class GeneralCheckUp {

    /** The Java version the framework needs at least. */
    private static final int MINIMUM_JAVA_VERSION = 17;

    public TestResult testJavaVersion() {
        int version = Runtime.version().feature();
        return new TestResult("Java version", version >= MINIMUM_JAVA_VERSION ? ExecutionResult.PASSED : ExecutionResult.FAILED,
                "Java " + version + ", " + MINIMUM_JAVA_VERSION + " or later needed");
    }

    /** The repository answers a query. */
    public TestResult testRepository() {
        try {
            DIFRepositoryFactory.getSession().createSQLQuery("SELECT 1").uniqueResult();
            return new TestResult("Repository", ExecutionResult.PASSED, "The repository answers");
        } catch (RuntimeException e) {
            return new TestResult("Repository", ExecutionResult.FAILED, e.toString());
        }
    }

    public List<TestResult> runAll() {
        List<TestResult> results = new ArrayList<>();
        results.add(testJavaVersion());
        results.add(testRepository());
        return results;
    }
}
