/*
 * Same template stage and layout flags as DIFTemplate, rendered through the popup view instead of
 * the default template page.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;

@StageDefinition(name = "DIF Template Popup", service = "difhomeservice")
@View(target="internal/difTemplatePopup.jsp")
@DispatcherMode(authorize=false, authenticate=false)
public class DIFTemplatePopup
    extends DIFTemplate {

}
