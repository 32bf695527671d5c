package pt.bratevex.dif.presentation.entities.system.admin.mails;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

/**
 * Service that groups the mails administration stages.
 */
@ServiceDefinition(id = "mailsservice", name="Mails Service", application="difadmin")
public class MailsService {

}
