/* Stand-in for the framework's DIFFeatures: the implementations of each feature, as bound in the IoC registry. */
package pt.bratevex.dif.features;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.ioc.DIFIoCRegistry;

/**
 * Filters registry implementations by feature; the active one is the first whose isActive holds,
 * else null.
 */
public class DIFFeatures {

    public static List<IDIFFeature> getImplementations(Feature feature) {
        List<IDIFFeature> result = new ArrayList<>();
        for (IDIFFeature implementation : DIFIoCRegistry.getRegistry().getImplementations(IDIFFeature.class)) {
            if (implementation.getFeature() == feature) {
                result.add(implementation);
            }
        }
        return result;
    }

    public static IDIFFeature getActiveImplementation(Feature feature) {
        for (IDIFFeature implementation : getImplementations(feature)) {
            if (implementation.isActive()) {
                return implementation;
            }
        }
        return null;
    }
}
