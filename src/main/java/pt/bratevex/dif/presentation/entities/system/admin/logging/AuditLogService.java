/*
 * Registers an empty difadmin service, naming it without giving an explicit id.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition (name = "DIF Audit Log Service", application = "difadmin")
public class AuditLogService {

}
