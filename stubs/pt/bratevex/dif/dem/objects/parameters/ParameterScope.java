/* Stand-in for the framework's ParameterScope: where a parameter's value is kept. */
package pt.bratevex.dif.dem.objects.parameters;

public enum ParameterScope {
    REQUEST,
    SESSION
}
