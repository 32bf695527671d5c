/*
 * Registers an empty class as service jobsservice of the difadmin application.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jobs;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id = "jobsservice", name = "Jobs Service", application="difadmin")
public class JobsService {

}
