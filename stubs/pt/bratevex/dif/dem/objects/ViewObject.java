/* Stand-in for the framework's ViewObject: another view of a stage (a field with @View), which a handler returns to show it instead of the stage's own. */
package pt.bratevex.dif.dem.objects;

public class ViewObject {

    private final String target;

    public ViewObject(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return target;
    }
}
