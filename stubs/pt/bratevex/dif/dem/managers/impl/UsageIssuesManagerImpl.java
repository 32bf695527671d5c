/* Stand-in for the framework's UsageIssuesManagerImpl: the usage issues of the registered entities (a stage that names a service that is not registered), found once the registry is complete; dismissed ones are no longer listed. */
package pt.bratevex.dif.dem.managers.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.objects.issues.UsageIssue;

public final class UsageIssuesManagerImpl {

    private static final UsageIssuesManagerImpl INSTANCE = new UsageIssuesManagerImpl();

    private Map<String, List<UsageIssue>> issues;

    private UsageIssuesManagerImpl() {
    }

    public static UsageIssuesManagerImpl getInstance() {
        return INSTANCE;
    }

    private synchronized Map<String, List<UsageIssue>> allIssues() {
        if (issues == null) {
            issues = new TreeMap<>();
            for (DEMRegistryImpl.Stage stage : DEMRegistryImpl.getRegistry().getStages().values()) {
                if (stage.getService() == null) {
                    issues.computeIfAbsent(stage.getID(), id -> new ArrayList<>()).add(new UsageIssue("stage-" + stage.getID() + "-service",
                            "Stage " + stage.getID() + " (" + stage.getOriginalClassName() + ") names the service \""
                                    + stage.getServiceID() + "\", which is not registered"));
                }
            }
        }
        return issues;
    }

    /** The issues not dismissed, by the id of the entity they are about. */
    public Map<String, List<UsageIssue>> getIssues() {
        Map<String, List<UsageIssue>> open = new TreeMap<>();
        for (Map.Entry<String, List<UsageIssue>> entry : allIssues().entrySet()) {
            for (UsageIssue issue : entry.getValue()) {
                if (!issue.isDiscarded()) {
                    open.computeIfAbsent(entry.getKey(), id -> new ArrayList<>()).add(issue);
                }
            }
        }
        return open;
    }

    public boolean hasIssues() {
        return !getIssues().isEmpty();
    }

    public List<UsageIssue> getIssuesByUID(String uid) {
        List<UsageIssue> found = new ArrayList<>();
        for (List<UsageIssue> list : allIssues().values()) {
            for (UsageIssue issue : list) {
                if (issue.getUID().equals(uid)) {
                    found.add(issue);
                }
            }
        }
        return found;
    }
}
