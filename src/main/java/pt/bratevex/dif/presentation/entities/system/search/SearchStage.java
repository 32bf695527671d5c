/*
 * Runs a text search over the stages the current user may open and returns the matches to the
 * view. Its parameters are bound before search is called. search walks providers, then
 * applications, services and stages in order, matching the lowercased search text against each
 * stage's name and its messages in the request language. It stops collecting once resultsPage hits
 * are found. It then puts the hit list and count into the stage results under "results" and
 * "total".
 */
package pt.bratevex.dif.presentation.entities.system.search;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.controller.security.managers.IAuthorizationManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.ProviderList;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IProvider;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.presentation.utils.search.SearchHit;

@StageDefinition(name = "Search", service = "searchservice")
@View(target = "internal/searchStage.jsp")
@DispatcherMode(authenticate = false, authorize = false)
@Callback
public class SearchStage {

	/**
	 * The providers whose applications, services and stages are searched; iteration follows the
	 * order of this list.
	 */
	@ProviderList
	protected List<IProvider> providers;
	/**
	 * Decides public access to a stage when the session has no user.
	 */
	@Inject
	IAuthorizationManager authorization;
	/**
	 * Caps the number of hits. With the default of 10, the tenth match makes every nested loop
	 * break at its next check.
	 */
	@Parameter(defaultValue = "10")
	Long                   resultsPage;
	@Parameter(defaultValue = "dif")
	String                 searchEngine;
	@Parameter(id = "search", constraints = "required", linkToForm = "searchForm")
	String                 searchString;

	@Execute
	public void search(IDIFContext context) {
		// A missing or empty search string sets no stage results at all.
		if(searchString != null && !"".equals(searchString)) {
			// Any engine other than "google" runs the local search; "google" only sets "results"
			// to null and leaves "total" unset.
			if(!"google".equals(searchEngine)) {
				List<SearchHit> results = new ArrayList<SearchHit>();
				// The stored search string is lowercased once, so each contains test below
				// compares lowercase to lowercase.
				searchString = searchString.toLowerCase();
				int count = 0;

				IDIFUser user = context.getSession().getUser();
				for(IProvider provider : providers) {
					// The same limit check sits at every loop level, so reaching the cap exits all
					// four loops, not just the innermost one.
					if(count >= this.resultsPage) break;
					for(IApplication application : provider.getApplications().values()) {
						if(count >= this.resultsPage) break;
						for(IService service : application.getServices().values()) {
							if(count >= this.resultsPage) break;
							for(IStage stage : service.getStages().values()) {
								if(count >= this.resultsPage) break;
								// && binds tighter than ||, so a logged-in user is checked with
								// canAccess and an anonymous session with the authorization
								// manager's public access.
								if(user!= null && user.canAccess(stage) || user == null && authorization.hasAccessPublic(stage).hasAccess()) {
									List<String> found = new ArrayList<String>();
									// A stage can match on its name and on several messages, but
									// it still produces one hit that lists every matched text.
									if(stage.getName().toLowerCase().contains(searchString)) {
										found.add(stage.getName());
									}
									for(String message : stage.getMessagesForLanguage(context.getLanguage()).values()) {
										if(message.toLowerCase().contains(searchString)) {
											found.add(message);
										}
									}
									if(found.size() > 0) {
										IDIFRequest request = context.getRequest();
										// count is raised before the hit is built, so hits are
										// numbered from 1 and the last number equals the total.
										count++;
										results.add(new SearchHit(request, count, stage, searchString, found));
									}
								}

							}
						}
					}
				}
				context.getStageResults().put("results", results);
				context.getStageResults().put("total", count);
			} else {
				context.getStageResults().put("results", null);
			}

		}
	}

}
