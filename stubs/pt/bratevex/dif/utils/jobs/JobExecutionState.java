/* Stand-in for the framework's JobExecutionState: the state of one run of a job. */
package pt.bratevex.dif.utils.jobs;

public enum JobExecutionState {
    RUNNING, SUCCESS, FAILED
}
