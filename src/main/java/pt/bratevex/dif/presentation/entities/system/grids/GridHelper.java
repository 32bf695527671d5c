/*
 * Backs the grid filter definition screen. It offers every filter operation as a sorted option
 * list for the view, and on the "saveGridFilters" AJAX call it stores the user's grid filters in
 * the session. The framework injects the context, messages and request parameters into the fields
 * before either method runs. The operation parameter is required, and its dependent rules tie
 * CGvalue to most operations and the end value to the between operations bt and n_bt.
 */
package pt.bratevex.dif.presentation.entities.system.grids;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.parameter.Rules;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.AbstractJSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.validation.FilterOperation;

@StageDefinition(
        id = "GridHelper",
        name = "Grid Helper",
        service = "gridhelperservice")
@View(target = "internal/grids/GridHelper.jsp")
@Callback
public class GridHelper {

    @Context
    public IDIFContext context;
    @Parameter
    protected String _gridID;
    @Parameter
    protected String _saveGridFilters;
    @Parameter(id = "CGendValue", linkToForm = "gridFilterDefOperationForm")
    protected String endValue;
	@InjectMessages
    protected Map<String, String> messages;
    @Parameter(id = "CGoperation",  constraints = "required", linkToForm = "gridFilterDefOperationForm")
    @Rules({ 
    		@Rule(ruleId = "dependent", parameters = "CGvalue", value = "in,bt,eq,eq_i,gte,gt,let,lt,like,n_bt,n_eq,n_in,n_like"),
    		@Rule(ruleId = "dependent", parameters = "CGendvalue", value = "bt,n_bt")
    })
    protected String operation;
    @Parameter
    protected String userFiltersConfigurationID;
    @Parameter(id = "CGvalue", constraints = "required", linkToForm = "gridFilterDefOperationForm")
    protected String value;

	/**
	 * Builds one option per FilterOperation, using its toDB() code and a label translated into the
	 * context language, so the context must be injected first.
	 */
	public List<Option<String>> getOperations(){
		List<Option<String>> list = new ArrayList<>();
		
        for (FilterOperation filterOperation : FilterOperation.values()) {
			list	.add(
						new Option<String>(
			                   filterOperation.toDB(), 
			                	TagLibUtils.getFilterOperationMessage(filterOperation, context.getLanguage())
						)
					)
			;
					
        	// The sort runs after each add, so the finished list is ordered by each option's
        	// getValue().
        	list.sort((o1,o2) -> o1.getValue().compareTo(o2.getValue()) );
        }
		
        return list;
	}
    
    @OnAJAX("saveGridFilters")
    public void saveGridFilters() {
        // Saves when either the grid ID or the configuration ID is present; when both are blank
        // nothing is stored.
        if (StringUtils.isNotBlank(_gridID) || StringUtils.isNotBlank(userFiltersConfigurationID)) {
            AbstractJSONResponseDataSetGrid.saveUserFiltersInSession(context, _gridID, userFiltersConfigurationID, _saveGridFilters);
        }
    }
    
}
