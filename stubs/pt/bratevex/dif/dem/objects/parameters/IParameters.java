/* Stand-in for the framework's IParameters: the parameters of a stage instance, to which a stage may add its own. */
package pt.bratevex.dif.dem.objects.parameters;

public interface IParameters {

    IParameterList getStageParameters();

    /** Adds a parameter of the class (an IParameter implementation) with the id, scope, default value and constraints. */
    IParameter addStageParameter(Class<?> parameterClass, String parameterID, ParameterScope scope, String defaultValue, String constraints);
}
