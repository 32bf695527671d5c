/* Stand-in for the framework's IFeature: a business feature that an entity declares and rights can be granted on. */
package pt.bratevex.dif.features.business;

public interface IFeature {

    String getUniqueID();

    String getName();
}
