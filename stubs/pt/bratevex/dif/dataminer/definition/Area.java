/* Stand-in for the framework's dashboard Area: a titled group of indicators and dashboards, with its visibility and the groups and profiles it is kept for. */
package pt.bratevex.dif.dataminer.definition;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.engine.SessionFactoryImplementor;

public class Area {

    private final String id;
    private final String title;
    private boolean visible = true;
    private String visibleFor;
    private List<String> defaultGroupsToRestrict;
    private List<String> defaultProfilesToRestrict;
    private final Map<String, IIndicator> indicators = new LinkedHashMap<String, IIndicator>();
    private final Map<String, DashBoard> dashBoards = new LinkedHashMap<String, DashBoard>();

    public Area(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getVisibleFor() {
        return visibleFor;
    }

    public void setVisibleFor(String visibleFor) {
        this.visibleFor = visibleFor;
    }

    public List<String> getDefaultGroupsToRestrict() {
        return defaultGroupsToRestrict;
    }

    public void setDefaultGroupsToRestrict(List<String> groups) {
        this.defaultGroupsToRestrict = groups;
    }

    public List<String> getDefaultProfilesToRestrict() {
        return defaultProfilesToRestrict;
    }

    public void setDefaultProfilesToRestrict(List<String> profiles) {
        this.defaultProfilesToRestrict = profiles;
    }

    public Map<String, IIndicator> getIndicators() {
        return indicators;
    }

    public void addIndicator(IIndicator indicator) {
        indicators.put(indicator.getId(), indicator);
    }

    public Map<String, DashBoard> getDashBoards() {
        return dashBoards;
    }

    public void addDashBoard(DashBoard dashBoard) {
        dashBoards.put(dashBoard.getId(), dashBoard);
    }

    /** A connection of the session factory's pool, for the area's SQL (the repository's database). */
    public Connection getConnection(SessionFactory sessionFactory) throws SQLException {
        return ((SessionFactoryImplementor) sessionFactory).getConnectionProvider().getConnection();
    }
}
