/*
 * Serves a reserved-workstation admin page through two AJAX grid endpoints: one lists
 * workstations, the other lists the users allowed on the workstation whose id is held in session
 * scope. Each builds a JSONResponseDataSetGrid over its dataset. Before letting the grid apply a
 * POST or PUT, each runs a uniqueness query. On a clash it clears the request's REST action and
 * attaches a failed RESTfullResponse carrying a localized message, so the grid performs no write.
 * Form-bound parameters and the injected stage messages feed these checks, the yes/no options and
 * the calculated field.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workstations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.ReservedWorkstation;
import pt.bratevex.dif.dem.managers.impl.model.data.ReservedWorkstationUser;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.workstations.calcfield.ActionWorkstationAllowedUsersCalcfield;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Management of Reserved Workstations
 */

@StageDefinition(name = "Reserved workstation management", service = "ReservedWorkstationsManagementService")

@View(target = "internal/admin/ReservedWorkstationsManagement.jsp")

public class ReservedWorkstationsManagement {

	/**
	 * Session scope lets the separately requested users grid know which workstation is selected;
	 * null means none has been chosen yet.
	 */
	@Parameter(scope = ParameterScope.SESSION)
    protected Long reservedWorkstationsId;

	@Parameter(linkToForm="detailReservedWorkstations",constraints="required")
    protected String name;
	
	@Parameter(linkToForm="detailReservedWorkstationsUsers",constraints="required")
    protected String userId;
	
	@Parameter(linkToForm="detailReservedWorkstations",constraints="required")
    protected String ipAddress;

	@Parameter(linkToForm="detailReservedWorkstations")
    protected String description;	
	
	/**
	 * Holds "1" or "0", matching the option keys built in getOptionsYesNo, and starts as "1".
	 */
	@Parameter(linkToForm="detailReservedWorkstations",constraints="required", defaultValue="1")
    protected String restrictedAccess;
	
	/**
	 * Localized texts used for the option labels, the calculated field and the error messages
	 * returned when a duplicate is found.
	 */
	@InjectMessages
    protected Map<String,String> stageMessages;

	@Context 
	IDIFContext context; 	

		
    /**
     * The options
     * 
     * @return the yes/no options
     */
    @SuppressWarnings("unchecked")	
	public List<Option<String>> getOptionsYesNo() {
		// The keys "1" and "0" are the values stored in restrictedAccess; their labels come from
		// the "yes" and "no" messages.
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("1", stageMessages.get("yes")));
		result.add(new Option<String>("0", stageMessages.get("no")));
		return result;
	}
	
	
    @OnAJAX("ReservedWorkstations")
	public IJSONResponse getReservedWorkstations() throws ConfigurationException, DataSetException{
		JSONResponseDataSetGrid<ReservedWorkstation> response = new JSONResponseDataSetGrid<ReservedWorkstation>(ReservedWorkstation.getDataSetInstance());
		response.addCalculatedField("allowedUsersCalc", new ActionWorkstationAllowedUsersCalcfield(stageMessages));
		response.addFields(ReservedWorkstation.Fields.values());
		response.sortBy("name", SortMode.ASCENDING);
		
		// Only inserts and updates can introduce a duplicate IP, so reads and deletes skip this
		// check and go straight to the grid.
		if(context.getRequest().getRestAction()==RESTAction.POST || context.getRequest().getRestAction()==RESTAction.PUT){
			String ipAddress = StringUtils.toStringOrNull(context.getRequest().getParameters().get("ipAddress".toLowerCase()));
			String id = StringUtils.toStringOrNull(context.getRequest().getParameters().get("id"));
			if(ipAddress!=null){
				Query<ReservedWorkstation> query = ReservedWorkstation.getDataSetInstance().query();
				query.equals("ipAddress", ipAddress);
				// Looks up whichever workstation already owns the submitted IP, if any.
				ReservedWorkstation reservedWorkstation = query.singleValue();			
				// A match is a clash only when it is another record. For example, a PUT of
				// workstation 7 keeping its own IP finds id "7", equal to the request id "7", so
				// the update proceeds. If the IP belongs to workstation 3, "3" differs from "7"
				// and the save is refused.
				if(reservedWorkstation!=null && !StringUtils.equals(reservedWorkstation.getId().toString(), id)){
					// Clearing the REST action keeps the grid from applying the write, so only the
					// failure message is returned.
					context.getRequest().setRestAction(null);
				   	RESTfullResponse restFullResponse = new RESTfullResponse(stageMessages.get("ipAddressAlreadyExistsInOtherWorkstation"),false,null);
		            response.setActionResponse(restFullResponse);
		            return response;
				}
			}
		}
		
		// Reached only when no clash was found; all four handling flags are on, so the grid
		// performs the requested action itself.
		response.setHandleRESTActions(true,true,true,true);	
			
		return response;
	}
	
	/**
	 * The list with the users that are associated with a workstation
	 * 
	 * @return the JSON response with the workstation users
	 * @throws ConfigurationException
	 * @throws DataSetException
	 */
    @OnAJAX("ReservedWorkstationsUsers")
	public IJSONResponse getReservedWorkstationsUsers() throws ConfigurationException, DataSetException {	
		JSONResponseDataSetGrid<ReservedWorkstationUser> response = new JSONResponseDataSetGrid<ReservedWorkstationUser>(ReservedWorkstationUser.getDataSetInstance());

		// Substituting -1 gives the filter, duplicate query and insert a concrete id; calling
		// toString on a null Long would throw.
		if (reservedWorkstationsId == null) {
			reservedWorkstationsId = -1L;
		}
		
		// Restricts the grid to rows belonging to the selected workstation.
		response.addFilter(new Filter(ReservedWorkstationUser.FK().reservedWorkstation().ID(),FilterType.EQUALS,reservedWorkstationsId.toString()));

		if(context.getRequest().getRestAction()==RESTAction.POST || context.getRequest().getRestAction()==RESTAction.PUT){
			Query<ReservedWorkstationUser> query = ReservedWorkstationUser.getDataSetInstance().query();
			// Pairs the form's userId with the current workstation. Any existing row for that pair
			// refuses the request, so this path never adds the same user twice to one workstation.
			query.equals("userId", userId);
			query.equals(ReservedWorkstationUser.FK().reservedWorkstation().ID(), reservedWorkstationsId.toString());
			Long count = query.count();
			if(count>0){
				context.getRequest().setRestAction(null);
			   	RESTfullResponse restFullResponse = new RESTfullResponse(stageMessages.get("userExistsInThisWorkstation"),false,null);
	            response.setActionResponse(restFullResponse);
	            return response;
			}
		}
	
        // The insert is done here so the new row is linked to the session's workstation id. The
        // REST action is then cleared so the grid does not insert a second time, and the saved
        // record is returned as the action result.
        if (context.getRequest().getRestAction() == RESTAction.POST){
           	 ReservedWorkstationUser reservedWorkstationUser = new ReservedWorkstationUser();
           	 reservedWorkstationUser.setUserId(userId);
           	 reservedWorkstationUser.setReservedWorkstationInstanceFromId(reservedWorkstationsId);
           	 ReservedWorkstationUser.getDataSetInstance().insert(reservedWorkstationUser);
           	 context.getRequest().setRestAction(null);
        	 RESTfullResponse restFullResponse = null;
        	 restFullResponse = restFullResponse = new RESTfullResponse(true,reservedWorkstationUser);
        	 response.setActionResponse(restFullResponse);            
        }						    
			
		// Runs for every request that was not refused, including the POST just handled, so the
		// grid still returns its rows sorted by user.
		response.addFields(ReservedWorkstationUser.Fields.values());
		response.sortBy("userId", SortMode.ASCENDING);		
		response.setHandleRESTActions(true,true,true,true);	
		return response;
	}

}
