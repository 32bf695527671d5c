/*
 * Declares the external signatures integration service and attaches it to the dSign-IS application
 * by id.
 */
package pt.bratevex.dif.presentation.entities.dsign_is;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "External signatures integration", application = "dSign-IS")
public class DSIGNISService {

}
