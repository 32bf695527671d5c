/* Stand-in for the framework's EventsManager: the events service, started once (by the first getInstance) and logged as started. */
package pt.bratevex.dif.events.impl;

import pt.bratevex.dif.utils.logging.DIFLogger;

public class EventsManager {

    private static EventsManager instance;

    private EventsManager() {
        DIFLogger.getLogger().info("Events manager started");
    }

    public static synchronized EventsManager getInstance() {
        if (instance == null) {
            instance = new EventsManager();
        }
        return instance;
    }
}
