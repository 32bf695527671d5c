/*
 * Declares the service, under the "system" application, that SignatureConfigurationEditorStage
 * names as its service.
 */
package pt.bratevex.dif.presentation.entities.document.sign.signatureconfiguration;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
		name="Signature configuration service",
		application="system"
)
public class SignatureConfigurationService {

}
