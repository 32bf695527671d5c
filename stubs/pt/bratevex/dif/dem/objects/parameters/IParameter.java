/* Stand-in for the framework's IParameter: one parameter of a stage, its id, the form it is read with and whether it is required. */
package pt.bratevex.dif.dem.objects.parameters;

public interface IParameter<T> {

    String getId();

    String getFormLinked();

    void setFormLinked(String formID);

    boolean isRequired();

    /** Reads the parameter's value again from the request that the stage instance serves. */
    void refreshParameterValue(pt.bratevex.dif.dem.interfaces.IStageInstance stage);

    /** The parameter's value for the request of the context (its default when the request has none). */
    T getValue(pt.bratevex.dif.controller.interfaces.IDIFContext context);

    /** The parameter's value for the request of the context, as text (null when it has none). */
    default String getValueAsString(pt.bratevex.dif.controller.interfaces.IDIFContext context) {
        T value = getValue(context);
        return value == null ? null : value.toString();
    }
}
