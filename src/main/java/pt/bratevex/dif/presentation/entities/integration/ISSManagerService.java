/*
 * Declares the "issmanagerservice" service for the difadmin application. ISSManagerStage names
 * this service as its owner.
 */
package pt.bratevex.dif.presentation.entities.integration;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id = "issmanagerservice", name="ISS Manager Service", application="difadmin")
public class ISSManagerService {

}
