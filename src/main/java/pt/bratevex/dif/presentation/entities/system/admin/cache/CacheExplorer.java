/*
 * Backs an admin page that lists the registered business caches and lets an operator clear one.
 * The AJAX handler fills a list dataset keyed by id and wraps it in a grid JSON response that adds
 * display columns. A PUT request carries one row in its JSON body: its id selects the cache from
 * the IoC registry, a clear action empties it, and only that cache is returned. Any other request
 * returns every registered cache.
 */
package pt.bratevex.dif.presentation.entities.system.admin.cache;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ConstantValue;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.TitleDescriptionCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ToTime;
import pt.bratevex.dif.utils.cache.AbstractBusinessCache;
import pt.bratevex.dif.utils.cache.IBusinessCache;
import pt.bratevex.utils.common.TimeUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Cache Explorer",service="cacheservice")
@View(target = "internal/admin/CacheExplorer.jsp")
@Callback
public class CacheExplorer extends AbstractDIFAdminStage {

	/**
	 * Serves both as the action value a PUT must carry to clear a cache and as the message key for
	 * the link label in DIFCacheActionsCalcField.
	 */
	public static final String CLEAR = "clear";

	@Context
	protected IDIFContext     context;

	@Parameter
	protected String 		  cacheID;

	@OnAJAX("caches")
	public IJSONResponse getCaches() throws ConfigurationException, DataSetException {

		ListDataSet<AbstractBusinessCache> list               = new ListDataSet<AbstractBusinessCache>(AbstractBusinessCache.class, "id");
		JSONResponseDataSetGrid<AbstractBusinessCache> resp   = new JSONResponseDataSetGrid<AbstractBusinessCache>(list);        
		String[] fields		 								  = new String[]{"id",
			    											  								 "cacheName",
			    											  								 "cacheDescription",
			    											  								 "appName",
			    											  								 "cacheDate",
			    											  								 "expirationTime",
			    											  								};		

		resp.setHandleRESTActions(true, false, true, false, null);

		resp.addCalculatedField("desc", new TitleDescriptionCalcField("cacheName", "cacheDescription"));
		// cacheDate is read in milliseconds and expirationTime in seconds, so each conversion
		// needs its own scale.
		resp.addCalculatedField("cacheDate", new ToTime("cacheDate", TimeUtils.Scale.MILI_SECONDS));
		resp.addCalculatedField("expirationTime", new ToTime("expirationTime", TimeUtils.Scale.SECONDS));
		resp.addCalculatedField("actions", new DIFCacheActionsCalcField(this.messages));
		resp.addCalculatedField("action", new ConstantValue(""));
		
		if (context.getRequest().getRestAction() == RESTAction.PUT) {
            
			Map<String, String> params     		= resp.getBeanAttributesFromJSONRequestBody(context);			
			String action 				   		= params.get("action");
			// The id comes from the request body, not from the cacheID parameter field, which this
			// method does not read.
			String cacheID		 		   		= params.get("id");						
			// The cast requires each registered cache to extend AbstractBusinessCache, the type
			// the dataset holds; the listing loop below casts the same way.
			AbstractBusinessCache operation     = (AbstractBusinessCache) DIFIoCRegistry.getRegistry().getImplementation(IBusinessCache.class, cacheID);			
			
			// Comparing from the constant keeps a missing action from throwing; any other action
			// returns the cache without clearing it.
			if (CLEAR.equals(action))	operation.clearCache();
			
			list.insert(operation);
			
        } else {
        	
        	for(IBusinessCache cache : DIFIoCRegistry.getRegistry().getImplementations(IBusinessCache.class)) {
        		
				list.insert((AbstractBusinessCache) cache);
        	
        	}
        }
		
		return resp;
	}

}
