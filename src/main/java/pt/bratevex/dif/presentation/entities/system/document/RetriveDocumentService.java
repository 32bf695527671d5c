/*
 * Declares the retrivedocumentservice service in the system application, with no members.
 */
package pt.bratevex.dif.presentation.entities.system.document;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id = "retrivedocumentservice", name = "retrivedocumentservice", application = "system")
public class RetriveDocumentService {

}
