/*
 * Declares the system-application service under which the mail send stage is registered.
 */
package pt.bratevex.dif.presentation.entities.system.mail;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
	    name = "Mail Send Service",
	    application = "system"
	)
public class MailSendService {
}
