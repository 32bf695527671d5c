/*
 * Backs a cookie-customization view that needs no login or authorization, so anonymous visitors
 * can reach it. The execute step does nothing; the view gets its data by calling the two getters,
 * which are worked out fresh on each call.
 */
package pt.bratevex.dif.presentation.entities.system.cookies;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.utils.Analytics.GoogleAnalyticsConfiguration;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.IConfigurations;

@StageDefinition(
		name="Cookies customize",
		service="difhomeservice"
		)
@View(target="internal/CookiesCustomize.jsp")
@DispatcherMode(
		authenticate=false,
		authorize=false
		)
public class CookiesCustomize {
	
	@Inject
	protected IConfigurations config;

	@Context
	protected IDIFContext context;
	
	/**
	 * Localized texts for this stage, used as the labels of the yes/no options.
	 */
	@InjectMessages
	protected Map<String, String>	stageMessages;
	
	@Execute
	public void execute() throws Exception {
		
	}
	
	/**
	 * Both conditions must hold: analytics is switched on in the shared configuration and its
	 * tracking id is non-empty; either one failing yields false.
	 */
	public Boolean getIsAnalyticsCookiesActive() {
		return GoogleAnalyticsConfiguration.getInstance().getActive() && StringUtils.isNotEmpty(GoogleAnalyticsConfiguration.getInstance().getTrackingId());
	}
	
	/**
	 * Builds a new list each call with "Y" first and then "N". A missing "yes" or "no" message key
	 * leaves that option's label null.
	 */
	public List<Option<String>> getOptionYesNo() {
		List<Option<String>> result = new ArrayList<>();
		result.add(new Option<String>("Y", stageMessages.get("yes")));
		result.add(new Option<String>("N", stageMessages.get("no")));
		return result;
	}
	
}
