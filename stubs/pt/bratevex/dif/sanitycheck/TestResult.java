/* Stand-in for the framework's sanity check result: a check's name, how it ended and what it found. */
package pt.bratevex.dif.sanitycheck;

public class TestResult {

    private final String name;
    private final ExecutionResult executionResult;
    private final String description;

    public TestResult(String name, ExecutionResult executionResult, String description) {
        this.name = name;
        this.executionResult = executionResult;
        this.description = description;
    }

    public ExecutionResult getExecutionResult() {
        return executionResult;
    }

    @Override
    public String toString() {
        return name + ": " + executionResult + " (" + description + ")";
    }
}
