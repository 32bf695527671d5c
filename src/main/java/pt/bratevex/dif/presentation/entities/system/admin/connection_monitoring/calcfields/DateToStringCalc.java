/*
 * Grid calculated field that shows a record's "dateTime" attribute as text through DateUtils,
 * while sorting on the separate "timeMilliseconds" attribute.
 */
package pt.bratevex.dif.presentation.entities.system.admin.connection_monitoring.calcfields;

import java.text.DateFormat;
import java.util.Date;

import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.DateUtils;

public class DateToStringCalc extends AbstractCalcField {

	private DateFormat dateFormat;
	
	@Override
	public String getOrderByField() {
		// Sorting on the numeric timestamp keeps ordering chronological instead of following the
		// formatted text.
		return "timeMilliseconds";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		GenericBeanAttributes genericBeanAttributes = (GenericBeanAttributes) record;
		// The attribute must be a java.util.Date; any other type makes the cast throw
		// ClassCastException.
		return DateUtils.simpleDateTimeToString((Date) genericBeanAttributes.getAttribute("dateTime"));
	}

}
