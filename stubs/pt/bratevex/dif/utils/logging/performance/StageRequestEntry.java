/* Stand-in for the framework's StageRequestEntry: the executions of one stage event and the time they took; ordered by total time spent, the largest first. */
package pt.bratevex.dif.utils.logging.performance;

public class StageRequestEntry implements Comparable<StageRequestEntry> {

    private final String stageID;
    private final String eventID;
    private final Long totalExecutions;
    private final Long totalExecutionTimeSpent;

    public StageRequestEntry(String stageID, String eventID, Long totalExecutions, Long totalExecutionTimeSpent) {
        this.stageID = stageID;
        this.eventID = eventID;
        this.totalExecutions = totalExecutions;
        this.totalExecutionTimeSpent = totalExecutionTimeSpent;
    }

    /** The stage and event, as "stage:event". */
    public String getId() {
        return stageID + ":" + eventID;
    }

    public String getStageID() {
        return stageID;
    }

    public String getEventID() {
        return eventID;
    }

    public Long getTotalExecutions() {
        return totalExecutions;
    }

    public Long getTotalExecutionTimeSpent() {
        return totalExecutionTimeSpent;
    }

    public Long getAverageExecutionTime() {
        return totalExecutions == 0 ? 0 : totalExecutionTimeSpent / totalExecutions;
    }

    @Override
    public int compareTo(StageRequestEntry other) {
        return other.totalExecutionTimeSpent.compareTo(totalExecutionTimeSpent);
    }
}
