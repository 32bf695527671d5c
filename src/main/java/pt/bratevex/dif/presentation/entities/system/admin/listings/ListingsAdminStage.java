/*
 * Listings administration stage that reuses AbstractListingsStage with isAdmin returning true.
 */
package pt.bratevex.dif.presentation.entities.system.admin.listings;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Callback;

@StageDefinition(name = "Listings Administration", service = "ListingsService")
@Callback
public class ListingsAdminStage extends AbstractListingsStage {

	@Override
	public boolean isAdmin() {
		return true;
	}
}
