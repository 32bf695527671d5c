/* Stand-in for the framework's ExecutionResult: how a sanity check ended. */
package pt.bratevex.dif.sanitycheck;

public enum ExecutionResult {
    PASSED, FAILED
}
