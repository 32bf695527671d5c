/*
 * Renders a record's "date" attribute as text using the pattern given at construction.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging.calcfields;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * Formats the record's "date" attribute with the given date format pattern.
 */
public class DateToStringCalc extends AbstractCalcField {

	private DateFormat dateFormat;

	public DateToStringCalc(String dateFormat) {
		this.dateFormat = new SimpleDateFormat(dateFormat);
	}

	@Override
	public String getOrderByField() {
		// Sorting uses the "key" field, not the formatted date text.
		return "key";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		IBeanAttributes snap = (IBeanAttributes)record;

		// DateFormat.format accepts a Date or a Number; any other attribute value throws
		// IllegalArgumentException.
		return dateFormat.format(snap.getAttribute("date"));

	}

}
