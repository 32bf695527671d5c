/*
 * Declares, by annotation only, the default provider dif, which DDMApplication names as its
 * provider.
 */
package pt.bratevex.dif.presentation.entities;

import pt.bratevex.dif.dem.annotations.entities.ProviderDefinition;

@ProviderDefinition(
		id = "dif",
		name = "DIF", 
		defaultProvider = true
)
public class DIFProvider {

}
