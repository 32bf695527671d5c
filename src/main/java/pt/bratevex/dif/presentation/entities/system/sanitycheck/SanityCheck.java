package pt.bratevex.dif.presentation.entities.system.sanitycheck;

import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;

/**
 * Shows the results of the sanity checks that the administration home started for this session.
 */
@StageDefinition(name = "Sanity Check", service = "sanitycheckservice")
@View(target = "internal/SanityCheck.jsp")
@AccessControl(groups = "Administrators")
public class SanityCheck {

	@Context
	protected IDIFContext context;

	/**
	 * @return the checks' results, or null while they still run or were not started
	 */
	public List<?> getResults() {
		return (List<?>) context.getSession().getAttribute("SANITY_CHECK_RESULTS");
	}
}
