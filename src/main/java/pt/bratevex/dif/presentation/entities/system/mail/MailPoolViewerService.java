package pt.bratevex.dif.presentation.entities.system.mail;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
	id="mailpoolviewerservice",
	name="MailPoolViewerService",
	application="system"
)
public class MailPoolViewerService {

}
