/* Stand-in for the framework's DIFJobType: whether a job runs once or again and again. */
package pt.bratevex.dif.utils.jobs;

public enum DIFJobType {
    SINGLE_RUN, RECURRENT
}
