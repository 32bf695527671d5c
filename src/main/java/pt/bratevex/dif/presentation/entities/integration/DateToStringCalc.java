/*
 * Formats the date of a TimeStatsSnapshot grid record as text using the pattern given at
 * construction, so it can be used as a calculated grid column. Ordering on this column uses the
 * "key" field.
 */
package pt.bratevex.dif.presentation.entities.integration;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.iss.TimeStatsSnapshot;

public class DateToStringCalc extends AbstractCalcField {

	private DateFormat dateFormat;
	
	public DateToStringCalc(String dateFormat) {
		this.dateFormat = new SimpleDateFormat(dateFormat);
	}

	@Override
	public String getOrderByField() {
		return "key";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		
		TimeStatsSnapshot snap = (TimeStatsSnapshot) record;
		return dateFormat.format(snap.getDate());
	}

}
