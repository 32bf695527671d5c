/*
 * Declares the FileBundlesService that the explorer stage names, under the difadmin application.
 */
package pt.bratevex.dif.presentation.entities.system.admin.filebundles;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition (name = "Files Bundle Service", application = "difadmin")
public class FileBundlesService {
}
