/*
 * Declares the ddm application under the dif provider, with a ddmuser account in the ddmusers
 * profile. The init hook is marked for the framework to call and does no work of its own.
 */
package pt.bratevex.dif.presentation.entities.ddm;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.security.User;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;

@ApplicationDefinition (
		id = "ddm",
		name = "DDM - DIF Data Miner",
		provider = "dif"
)
@User(
		userName = "ddmuser",
		profile = "ddmusers"
)
public class DDMApplication {

	@Init
	public void init() throws MissingContextException, RuleGroupException {

	}
}
