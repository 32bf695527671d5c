/* Stand-in for the framework's IEditableParameter: a parameter whose constraints can be changed. */
package pt.bratevex.dif.dem.objects.parameters;

public interface IEditableParameter {

    void setRequired(boolean required);
}
