/* Stand-in for the framework's IIndicator: what a dashboard area knows of each of its indicators (implemented by the presentation's indicator beans). */
package pt.bratevex.dif.dataminer.definition;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

public interface IIndicator {

    /** Where an indicator came from: the dashboard's own definition, or a user who made it. */
    enum INDICATOR_ORIGINS {
        DEFINITION, USER
    }

    String getId();

    String getDescriptionTitle();

    List<Filter> getFilters();

    List<IndicatorSeries> getSeries();

    INDICATOR_ORIGINS getOrigyn();

    void setOrigyn(INDICATOR_ORIGINS origyn);

    boolean isEditable();

    boolean isVisible();

    String getVisibleFor();

    List<String> getRestrictToGroups();

    List<String> getRestrictToProfiles();

    List<String> getyAxisFieldsRight();

    boolean hasEditAccessToIndicator(IDIFSession session);

    /** Sets the indicator's properties from the attributes of an edit request. */
    void setValues(Map<String, String> values);

    void refreshData() throws Exception;
}
