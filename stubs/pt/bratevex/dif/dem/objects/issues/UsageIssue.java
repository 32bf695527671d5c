/* Stand-in for the framework's UsageIssue: a mistake found in how the application uses the framework (an entity that names one that is not registered), which a developer may dismiss. */
package pt.bratevex.dif.dem.objects.issues;

import java.util.LinkedHashMap;
import java.util.Map;

public class UsageIssue {

    private final String uid;
    private final String issueDescription;
    private final Map<String, String> showDetailsContent = new LinkedHashMap<>();
    private boolean discarded;

    public UsageIssue(String uid, String issueDescription) {
        this.uid = uid;
        this.issueDescription = issueDescription;
    }

    public String getUID() {
        return uid;
    }

    public String getIssueDescription() {
        return issueDescription;
    }

    /** Further content to show on demand, by name. */
    public Map<String, String> getShowDetailsContent() {
        return showDetailsContent;
    }

    public boolean isDiscarded() {
        return discarded;
    }

    public void setDiscarded(boolean discarded) {
        this.discarded = discarded;
    }

    @Override
    public String toString() {
        return uid + ": " + issueDescription;
    }
}
