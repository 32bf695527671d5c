/* Stand-in for the framework's ParameterScope: where a parameter's value is kept. */
package pt.bratevex.dif.dem.objects.parameters;

public enum ParameterScope {
    REQUEST,
    SESSION,
    /** Kept for the request and every stage it includes (served as REQUEST by the runner). */
    GLOBAL_REQUEST,
    /** One value for everyone (served as REQUEST by the runner). */
    STATIC
}
