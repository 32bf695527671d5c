/*
 * Annotation-only service in the system application that the three CRUD stage templates name as
 * their service.
 */
package pt.bratevex.dif.presentation.entities.crud;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition (
	name = "CRUD Service", 
	application = "system"
)
public class CRUDService {

}
