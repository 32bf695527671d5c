/*
 * Grid calculated column that shows the profiles an indicator is restricted to as one
 * comma-separated string. It returns null when there is no list and offers no field to order by.
 */
package pt.bratevex.dif.presentation.entities.ddm.dashboards;

import pt.bratevex.dif.dataminer.definition.IIndicator;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.CollectionUtils;

public class DDMIndicatorProfilesCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		// The cast requires the grid rows to implement IIndicator, or ClassCastException is
		// thrown.
		IIndicator indicator = (IIndicator) record;
		return indicator.getRestrictToProfiles() == null ? null : CollectionUtils.listToCommaSeparatedString(indicator.getRestrictToProfiles());
	}

}
