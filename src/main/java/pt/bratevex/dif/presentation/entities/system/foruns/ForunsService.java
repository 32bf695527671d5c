/*
 * Declares the discussion forum service under the system application, with no members.
 */
package pt.bratevex.dif.presentation.entities.system.foruns;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
		name="Discussion foruns Service",
		application="system")
public class ForunsService {}
