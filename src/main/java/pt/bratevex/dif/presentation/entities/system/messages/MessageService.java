package pt.bratevex.dif.presentation.entities.system.messages;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

/**
 * The service of the messages editor, whose id "messageservice" MessagesExplorer names, under the
 * difadmin application.
 */
@ServiceDefinition(id = "messageservice", name = "Messages Service", application = "difadmin")
public class MessageService {

}
