/* Stand-in for the framework's navigation history: the stages the runner served in a session, the last one first, each once. */
package pt.bratevex.dif.controller.objects;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.INavigationHistory;

public class NavigationHistory implements INavigationHistory {

    private final List<Breadcrumb> history = new ArrayList<>();

    public synchronized void addStage(String stageID) {
        history.removeIf(crumb -> crumb.getStageID().equalsIgnoreCase(stageID));
        history.add(0, new Breadcrumb(stageID));
    }

    @Override
    public synchronized List<Breadcrumb> getHistoryLastAccessed() {
        return new ArrayList<>(history);
    }

    @Override
    public synchronized List<Breadcrumb> getHistoryFirstAccess() {
        List<Breadcrumb> result = new ArrayList<>(history);
        java.util.Collections.reverse(result);
        return result;
    }
}
