/* Stand-in for the framework's IEntity: a registered provider, application, service or stage. */
package pt.bratevex.dif.dem.interfaces;

import java.util.List;

import pt.bratevex.dif.features.business.IFeature;

public interface IEntity {

    String getID();

    String getName();

    String getBusinessNodeName();

    String getBusinessNodeDescription();

    boolean isBusinessNodeVisible();

    List<IFeature> getFeatures();

    /** Whether the registrations list the entity. */
    boolean isRegistrable();
}
