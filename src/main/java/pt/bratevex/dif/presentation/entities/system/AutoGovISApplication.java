/*
 * Empty marker class whose annotations declare an application with a display name and a provider.
 */
package pt.bratevex.dif.presentation.entities.system;

import pt.bratevex.dif.dem.annotations.Registrable;
import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;

@ApplicationDefinition(name="AutoGOV-IS Application", provider="dif")
@Registrable
public class AutoGovISApplication {

}
