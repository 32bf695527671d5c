/*
 * Same template stage and layout flags as DIFTemplate, rendered through the two-column view
 * instead of the default template page.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;

@StageDefinition(name = "DIF Template Two Columns", service = "difhomeservice")
@View(target="internal/difTemplate2col.jsp")
@DispatcherMode(authorize=false, authenticate=false)
public class DIFTemplate2Col
    extends DIFTemplate {
    
}
