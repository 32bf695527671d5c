/*
 * Serves the administrators' holiday calendar. A single AJAX handler builds SQL that projects
 * repeating holidays (null YEAR) onto each requested year and unions them with holidays fixed to
 * those years. It wraps the SQL in a dataset-backed calendar JSON response. POST, PUT and DELETE
 * change a Holiday row, commit, clear the holiday manager cache, and return the affected event.
 * getActiveOptions feeds the view's yes/no choice, whose "1"/"0" codes match the active checks
 * used when saving and styling.
 */
package pt.bratevex.dif.presentation.entities.system.holiday;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.Holiday;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetCalendar;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.validation.IHolidayManager;

@StageDefinition(name = "Holiday Explorer" , service = "holidayexplorerservice")
@View(target = "internal/holiday/HolidayExplorer.jsp")
@AccessControl(groups = {"Administrators"})
@Callback
public class HolidayExplorer {
	
	@Context
	public IDIFContext context;
	
	@InjectMessages
	protected Map<String, String> messages;
	
	public List<Option<String>> getActiveOptions() throws DataSetException{
		  List<Option<String>> list = new ArrayList<Option<String>>();
		  list.add(new Option<String>("1", messages.get("yes")));
		  list.add(new Option<String>("0", messages.get("no")));
			
		  return list;
	}
	
	@OnAJAX("holidayCalendar")
	public IJSONResponse getHolidayCalendar() throws Exception
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		String startDateString = (String) context.getRequest().getParameters().get("startdate");
		String endDateString = (String) context.getRequest().getParameters().get("enddate");
			
		// With no startdate the current month view is used. Otherwise enddate must also be sent in
		// yyyy-MM-dd format.
		if(StringUtils.isBlank(startDateString)){
			// calculate the visible interval
			startDate.setTime(JSONResponseDataSetCalendar.getMonthViewStartDateforCurrentDate());
			endDate.setTime(JSONResponseDataSetCalendar.getMonthViewEndDateforCurrentDate());
		}else{
			// use defined interval and get holidays of some definite years
			startDate.setTime(sdf.parse(startDateString));
			endDate.setTime(sdf.parse(endDateString));
		}
		
		// Only the start and end years are collected. For example, 2023-12-25 to 2024-02-04 gives
		// ["2023","2024"], and an interval inside one year gives one entry.
		List<String> yearsToQuery = new ArrayList<String>();
		yearsToQuery.add(Integer.toString(startDate.get(Calendar.YEAR)));
		String endDateYear = Integer.toString(endDate.get(Calendar.YEAR));
		
		if(!yearsToQuery.contains(endDateYear))
			yearsToQuery.add(endDateYear);
				
		// Get holidays ...
		DIFRepositoryFactory.openTransaction();
		// The dialect is read from the open session's connection. MySQL gets true/false literals
		// and other databases 1/0.
		SQLDialect dialect = SQLDialect.getDialect(DIFRepositoryFactory.getSession().connection());
		
		StringBuilder s = new StringBuilder();
		// Start and end both come from the same date column, so every holiday becomes a single-day
		// all-day event.
		s.append("select id evt_id,\n");
		s.append("       data start_dt,\n");
		s.append("       data end_dt,\n");
		s.append("       name evt_title,\n");
		s.append("       " + (dialect == SQLDialect.MySQL ? "true" : "1") + " " + "all_day" +",\n");
		s.append("       repeats, active from (\n");
		
		// ...of any year
		for (String year: yearsToQuery) {
			s.append("    select id, name, " + dialect.getDateValueExpression("'" + year + "'", "MONTH", "DAY") + " data,\n");
			s.append("        " + (dialect == SQLDialect.MySQL ? "true" : "1") + " repeats, active\n");
			s.append("    from DIF.HOLIDAY where YEAR is null\n");
			s.append("    union\n");
		}
		
		// ...of the specified list of years
		s.append("    select id, name, " + dialect.getDateValueExpression("YEAR", "MONTH", "DAY") + " start_date, " + (dialect == SQLDialect.MySQL ? "false" : "0") + " repeats, active\n");
		s.append("    from DIF.HOLIDAY where YEAR in (" + CollectionUtils.listToCommaSeparatedString(yearsToQuery) + "))h\n");
		
		// If a GET response, filter based on the calendar visible interval
		if (context.getRequest().getRestAction() == RESTAction.GET)
			s.append("where data between " + dialect.getDateValueExpression(startDate.getTime()) + " and " + dialect.getDateValueExpression(endDate.getTime()) + "\n");
		
		SQLDataSet ds = new SQLDataSet(DIFRepositoryFactory.getSession(), s.toString());
		// evt_id is the key that the RESTful executor uses when the saved holiday is fetched back
		// by its id.
		ds.setIdAttribute("evt_id");
		
		JSONResponseDataSetCalendar<GenericBeanAttributes> response = new JSONResponseDataSetCalendar<GenericBeanAttributes>((IDataSet) ds);
		
		HolidayCalendarCalcField calendarCalc = new HolidayCalendarCalcField(messages);
		response.addCalculatedField("customCellCls", calendarCalc);
		response.addCalculatedField("cell_color", calendarCalc);
		
		/*
		 * The field containing the event start date. This is required to position the new events to
		 * the correct day cell when they are added to the calendar
		 */
		response.setColumnMappingForStartDate("start_dt");
	
		/*
		 * (optional) The field containing the event end date. This is required to know the duration
		 * of the new events
		 */
		response.setColumnMappingForEndDate("end_dt");
		
		//Response to REST actions
		if (context.getRequest().getRestAction() == RESTAction.POST) {
			
			// On POST, repeats is parsed with Boolean.parseBoolean, so only "true" in any case
			// counts, while active must be "1".
			Map<String, String> data = response.getBeanAttributesFromJSONRequestBody(context);
			Date dataFeriado = sdf.parse(data.get("start_dt"));			
			boolean repeat = Boolean.parseBoolean(data.get("repeats"));
			
			Calendar calFeriado = Calendar.getInstance();
			calFeriado.setTime(dataFeriado);
			
			Holiday hol = new Holiday();
			hol.setDay((long)calFeriado.get(Calendar.DAY_OF_MONTH));
			hol.setMonth(calFeriado.get(Calendar.MONTH)+1L /* Month starts on 0 */);
			// A repeating holiday is stored with a null year, which puts it in the YEAR is null
			// branch of the query.
			hol.setYear(repeat?null:(long)calFeriado.get(Calendar.YEAR));
			hol.setName(data.get("evt_title"));
			hol.setActive("1".equals(data.get("active")));

			// The id of the returned instance is used to reload the event for the response.
			hol = Holiday.getDataSetInstance().insert(hol);
			DIFRepositoryFactory.getSession().getTransaction().commit();
			
			//Clear the holiday manager cache
			((IHolidayManager) DIFIoCRegistry.get(IHolidayManager.class)).clearCache();
			
			response.setActionResponse(response.getRESTfulExecutor().get(hol.getId().toString()));
			
		}else if (context.getRequest().getRestAction() == RESTAction.PUT) {
			
			Map<String, String> data = response.getBeanAttributesFromJSONRequestBody(context);
			// PUT needs EventId as a long. The date comes from start_dt, or from Start when
			// start_dt is null.
			Holiday hol = Holiday.getInstance(Long.parseLong(data.get("EventId")));
			Date dataFeriado = sdf.parse(StringUtils.nvl(data.get("start_dt"), data.get("Start")));			
			Calendar calFeriado = Calendar.getInstance();
			calFeriado.setTime(dataFeriado);
		
			if (data.containsKey("evt_title"))
				hol.setName(data.get("evt_title"));
			
			// Keys that are absent keep the stored state. For example, dragging a repeating
			// holiday without sending repeats leaves its year null and changes only its day and
			// month.
			boolean repeat = data.containsKey("repeats") ? "1".equals(data.get("repeats")) : hol.getYear() == null;
			boolean active = data.containsKey("active") ? "1".equals(data.get("active")) : hol.isActive();
			hol.setActive(active);
			hol.setDay((long)calFeriado.get(Calendar.DAY_OF_MONTH));
			hol.setMonth(calFeriado.get(Calendar.MONTH)+1L /* Month starts on 0 */);
			hol.setYear(repeat?null:(long)calFeriado.get(Calendar.YEAR));
			
			hol = Holiday.getDataSetInstance().update(hol);
			
			DIFRepositoryFactory.getSession().getTransaction().commit();
			
			//Clear the holiday manager cache
			((IHolidayManager) DIFIoCRegistry.get(IHolidayManager.class)).clearCache();
			
			response.setActionResponse(response.getRESTfulExecutor().get(hol.getId().toString()));
			
		}else if (context.getRequest().getRestAction() == RESTAction.DELETE) {
			
			Map<String, String> data = response.getBeanAttributesFromJSONRequestBody(context);			
			// DELETE removes the row by its EventId string and answers with a success flag and no
			// data.
			Holiday.getDataSetInstance().delete(data.get("EventId"));
			DIFRepositoryFactory.getSession().getTransaction().commit();
			
			//Clear the holiday manager cache
			((IHolidayManager) DIFIoCRegistry.get(IHolidayManager.class)).clearCache();
						
			response.setActionResponse(new RESTfullResponse(true, null));
			
		}
		// For GET the response carries only the dataset rows with their calculated fields.
		return response;
	}
	
}
