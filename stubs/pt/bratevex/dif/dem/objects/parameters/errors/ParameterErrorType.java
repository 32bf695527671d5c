/* Stand-in for the framework's ParameterErrorType: the kind of a parameter error. */
package pt.bratevex.dif.dem.objects.parameters.errors;

public enum ParameterErrorType {
    MISSING,
    OTHER
}
