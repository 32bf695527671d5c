/* Stand-in for the framework's Breadcrumb: one stage of a session's navigation history. */
package pt.bratevex.dif.controller.objects;

public class Breadcrumb {

    private final String stageID;

    public Breadcrumb(String stageID) {
        this.stageID = stageID;
    }

    public String getStageID() {
        return stageID;
    }
}
