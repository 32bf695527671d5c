/* Stand-in for the framework's dashboard persistence: keeps the saved area configurations and indicators in memory, for the life of the program. */
package pt.bratevex.dif.dataminer.definition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DashboardPersistenceMemoryImpl implements IDashboardPersistence {

    private final Map<String, Area> areas = new ConcurrentHashMap<String, Area>();
    private final Map<String, IIndicator> indicators = new ConcurrentHashMap<String, IIndicator>();

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void saveAreaConfiguration(Area area) {
        areas.put(area.getId(), area);
    }

    @Override
    public void saveIndicatorConfiguration(IIndicator indicator) {
        indicators.put(indicator.getId(), indicator);
    }

    @Override
    public void removeIndicatorConfiguration(IIndicator indicator) {
        indicators.remove(indicator.getId());
    }

    @Override
    public Area getAreaConfiguration(String areaID) {
        return areas.get(areaID);
    }
}
