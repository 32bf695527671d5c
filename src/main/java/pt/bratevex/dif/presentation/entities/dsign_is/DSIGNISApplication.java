/*
 * Registers the dSign-IS application with its display name and provider; the service definition
 * refers to it by this id.
 */
package pt.bratevex.dif.presentation.entities.dsign_is;

import pt.bratevex.dif.dem.annotations.Registrable;
import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;

@ApplicationDefinition(id = "dSign-IS", name = "External signatures integration", provider = "dif")
@Registrable
public class DSIGNISApplication {

}
