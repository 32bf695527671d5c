/*
 * Empty class that declares the difadmin service the callback stage names.
 */
package pt.bratevex.dif.presentation.entities.document.sign.digitalsignature;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
	name="Digital Signature Service",
	application="difadmin"
)

public class DigitalSignatureService {

}
