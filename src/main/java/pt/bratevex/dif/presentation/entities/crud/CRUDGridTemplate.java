/*
 * Declares the CRUDGrid report stage of CRUDService. It carries no parameters and only exposes the
 * configured CSS template to its JSP view.
 */
package pt.bratevex.dif.presentation.entities.crud;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.presentation.config.PresentationConfiguration;

@StageDefinition(
		id = "CRUDGrid",
		name = "Data Report Stage for CRUD  interfaces",
		service = "CRUDService"
)
@View(
	  target = "internal/crud/grid.jsp"
)
public class CRUDGridTemplate 
{
	
	/**
	 * Reads the PresentationConfiguration singleton on each call.
	 */
	public String getTemplateCSS() 
	{
		return PresentationConfiguration.getInstance().getHttpCSSTemplate();
	}
	
}
