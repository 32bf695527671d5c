/*
 * Declares the CRUDForm stage of CRUDService. Its JSP view reads the injected previous stage id
 * and the configured CSS template through the two getters.
 */
package pt.bratevex.dif.presentation.entities.crud;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.presentation.config.PresentationConfiguration;

@StageDefinition(
		id = "CRUDForm",
		name = "Edit form Stage for CRUD  interfaces",
		service = "CRUDService"
)
@View(
		  target = "internal/crud/form.jsp"
)
public class CRUDFormTemplate {
	
	/**
	 * Filled from the request parameter of the same name.
	 */
	@Parameter
	String previousStage;

	/**
	 * @return the previousStage
	 */
	public String getPreviousStage() {
		return previousStage;
	}
	
	/**
	 * Asks the PresentationConfiguration singleton on every call rather than caching the template.
	 */
	public String getTemplateCSS() {
		return PresentationConfiguration.getInstance().getHttpCSSTemplate();
	}
}
