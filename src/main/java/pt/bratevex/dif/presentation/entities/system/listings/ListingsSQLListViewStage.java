/*
 * Serves listing rows as a JSON data grid over AJAX. The listing ID from the request selects a
 * Listing. Its SQL, or a select over its database view, feeds an SQLDataSet. The grid response is
 * returned with one fixed required filter and three pinned filters.
 */
package pt.bratevex.dif.presentation.entities.system.listings;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.Listing;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.listings.ListingsManager;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.utils.common.StringUtils;

@StageDefinition(
	name = "Listings SQL view",
    service	= "ListingsPublicService"

)
@View(
    target = "internal/listings/ListingsSQLListViewStage.jsp"
)
public class ListingsSQLListViewStage{
	
	/**
	 * Read from the global request scope; it picks which listing the AJAX call loads.
	 */
	@Parameter(scope = ParameterScope.GLOBAL_REQUEST)
	protected Long listingID;

	@OnAJAX("listingData")
	public JSONResponseDataSetGrid<GenericBeanAttributes> getListingData() throws DataSetException {
		Listing listing = ListingsManager.getListingById(listingID);
		
		// When no listing comes back for the ID, the handler returns null rather than an empty
		// grid.
		if (listing == null)
			return null;
		
		// Passes the listing's stored SQL to nvl, with a select-all on the listing's database view
		// as the fallback statement.
		String	sql			= StringUtils.nvl (listing.getSql(), "select * from " + listing.getDatabaseView());
		
		SQLDataSet sqlDataSet = new SQLDataSet(DIFRepositoryFactory.getSession(), sql);
		
		// Column names are parsed from the database view even when the listing supplies its own
		// SQL.
		sqlDataSet.parseColumnNamesFrom(new String[] {listing.getDatabaseView()});
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(sqlDataSet);
		// Every response gets CD_LECTIVO as a required filter with this fixed value, whatever the
		// listing.
		response.addRequiredFilter("CD_LECTIVO", "201415");
		response.addPinnedFilters("CD_CURSO", "CD_PUBLICO", "CD_ATIVO");
		return response;
	}

}
