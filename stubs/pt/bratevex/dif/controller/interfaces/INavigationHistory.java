/* Stand-in for the framework's INavigationHistory: the stages a session has opened, the last one first. */
package pt.bratevex.dif.controller.interfaces;

import java.util.List;

import pt.bratevex.dif.controller.objects.Breadcrumb;

public interface INavigationHistory {

    List<Breadcrumb> getHistoryLastAccessed();

    /** The stages the session opened, the one opened longest ago first. */
    List<Breadcrumb> getHistoryFirstAccess();
}
