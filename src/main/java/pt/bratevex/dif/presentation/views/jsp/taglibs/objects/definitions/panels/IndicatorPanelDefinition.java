package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels;

/**
 * A panel that draws a dashboard indicator: which one (manager, area, indicator) and the name of
 * the JavaScript function that its page gets to build the panel.
 */
public class IndicatorPanelDefinition {

    private final String id;
    private String managerID;
    private String areaID;
    private String indicatorID;
    private String customFunctionToCreate;

    public IndicatorPanelDefinition(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getManagerID() {
        return managerID;
    }

    public void setManagerID(String managerID) {
        this.managerID = managerID;
    }

    public String getAreaID() {
        return areaID;
    }

    public void setAreaID(String areaID) {
        this.areaID = areaID;
    }

    public String getIndicatorID() {
        return indicatorID;
    }

    public void setIndicatorID(String indicatorID) {
        this.indicatorID = indicatorID;
    }

    public String getCustomFunctionToCreate() {
        return customFunctionToCreate;
    }

    public void setCustomFunctionToCreate(String customFunctionToCreate) {
        this.customFunctionToCreate = customFunctionToCreate;
    }
}
