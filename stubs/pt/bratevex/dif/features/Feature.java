/* Stand-in for the framework's Feature: the features whose implementation can be chosen. */
package pt.bratevex.dif.features;

public enum Feature {
    BASE_AUTHENTICATION,
    ALTERNATIVE_AUTHENTICATION
}
