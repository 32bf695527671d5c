/*
 * Registers the documentrepositoryservice service under difadmin; DocumentRepositoryManager names
 * it as its service.
 */
package pt.bratevex.dif.presentation.entities.system.admin.documents;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id = "documentrepositoryservice", name = "Document Repository Service", application = "difadmin")
public class DocumentRepositoryService {

}
