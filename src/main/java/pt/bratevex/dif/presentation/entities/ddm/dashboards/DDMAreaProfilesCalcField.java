/*
 * Grid calculated column that shows an Area's default profiles to restrict as one comma-separated
 * string. It returns null when the area has no such list and offers no field to order by.
 */
package pt.bratevex.dif.presentation.entities.ddm.dashboards;

import pt.bratevex.dif.dataminer.definition.Area;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.CollectionUtils;

public class DDMAreaProfilesCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		// The cast requires the grid rows to be Area objects; any other record type throws
		// ClassCastException.
		Area area = (Area) record;
		return area.getDefaultProfilesToRestrict() == null ? null : CollectionUtils.listToCommaSeparatedString(area.getDefaultProfilesToRestrict());
	}

}
