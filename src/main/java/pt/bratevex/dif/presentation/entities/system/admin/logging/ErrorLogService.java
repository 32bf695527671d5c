/*
 * Registers an empty class as service errorlogservice of the difadmin application, with no
 * members.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id = "errorlogservice", name = "DIF Error Log Service", application="difadmin")
public class ErrorLogService {

}
