/* Stand-in for the framework's IDIFFeatureBaseAuthentication: the base authentication, local or central. */
package pt.bratevex.dif.features;

public interface IDIFFeatureBaseAuthentication extends IDIFFeature {

    boolean isLocal();
}
