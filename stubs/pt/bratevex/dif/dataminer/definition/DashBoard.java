/* Stand-in for the framework's DashBoard: a named layout of indicators (by their ids) in an area. */
package pt.bratevex.dif.dataminer.definition;

public class DashBoard {

    private final String areaID;
    private final String id;
    private final String title;
    private final String template;
    private String indicatorList;

    public DashBoard(String areaID, String id, String title, String template) {
        this.areaID = areaID;
        this.id = id;
        this.title = title;
        this.template = template;
    }

    public String getAreaID() {
        return areaID;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTemplate() {
        return template;
    }

    public String getIndicatorList() {
        return indicatorList;
    }

    public void setIndicatorList(String indicatorList) {
        this.indicatorList = indicatorList;
    }
}
