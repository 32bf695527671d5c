/* Stand-in for the framework's IDIFFeature: an implementation of a feature. */
package pt.bratevex.dif.features;

public interface IDIFFeature {

    Feature getFeature();

    boolean isActive();
}
