/* Stand-in for the framework's local authentication: users are checked by this instance's identity manager. */
package pt.bratevex.dif.features;

public class LocalBaseAuthentication implements IDIFFeatureBaseAuthentication {

    @Override
    public Feature getFeature() {
        return Feature.BASE_AUTHENTICATION;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isLocal() {
        return true;
    }
}
