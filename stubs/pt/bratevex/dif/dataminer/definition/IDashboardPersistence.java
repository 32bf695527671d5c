/* Stand-in for the framework's IDashboardPersistence: where the changed configuration of areas and indicators is kept. */
package pt.bratevex.dif.dataminer.definition;

public interface IDashboardPersistence {

    boolean isAvailable();

    void saveAreaConfiguration(Area area);

    void saveIndicatorConfiguration(IIndicator indicator);

    void removeIndicatorConfiguration(IIndicator indicator);

    /** The configuration kept for the area of that id, or null. */
    Area getAreaConfiguration(String areaID);
}
