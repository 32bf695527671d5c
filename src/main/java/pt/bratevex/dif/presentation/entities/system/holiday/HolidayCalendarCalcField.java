/*
 * Supplies calculated cell values for holiday calendar records. Each record must implement
 * IBeanAttributes, or the cast throws ClassCastException. Only "evt_title" and "customCellCls"
 * produce a value.
 */
package pt.bratevex.dif.presentation.entities.system.holiday;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

public class HolidayCalendarCalcField extends AbstractCalcField {
	
	Map<String, String> messages = null;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public HolidayCalendarCalcField(Map<String, String> messages) {
		 this.messages = messages;
	}
	
	@Override
	public String getOrderByField() {
		return null;
	}
	
	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		IBeanAttributes holiday = (IBeanAttributes) record;
		// Field IDs match ignoring case; any other ID, including the "cell_color" field
		// HolidayExplorer registers, gets null.
		if ("evt_title".equalsIgnoreCase(calcFieldID)) {
			return holiday.getAttributeAsString("evt_title");
		} else if ("customCellCls".equalsIgnoreCase(calcFieldID)) {
				// An active flag of exactly "1" gives the plain padding class; any other value,
				// including null, adds the warning and disabled styles.
				return "1".equals(holiday.getAttributeAsString("active")) ? "padding5" : "padding5 warnIcon calendarCellDisabledWithIcon";
		}
		
		return null;
	}

	@Override
	public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {
		super.prepareData(results);
	}

}
