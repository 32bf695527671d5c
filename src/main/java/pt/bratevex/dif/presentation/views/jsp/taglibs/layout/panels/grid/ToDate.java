package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.Date;

import pt.bratevex.utils.common.DateUtils;

/**
 * A column that shows a date attribute (a Date or milliseconds) as a date, or date and time.
 */
public class ToDate extends AbstractCalcField {

    private final String attribute;
    private final boolean withTime;
    private final boolean sortable;

    public ToDate(String attribute, boolean withTime) {
        this(attribute, withTime, true);
    }

    /**
     * @param sortable false when the grid cannot sort by the attribute
     */
    public ToDate(String attribute, boolean withTime, boolean sortable) {
        this.attribute = attribute;
        this.withTime = withTime;
        this.sortable = sortable;
    }

    @Override
    public String getOrderByField() {
        return sortable ? attribute : null;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        Object value = getAttribute(record, attribute);
        if (value instanceof Number) {
            value = new Date(((Number) value).longValue());
        }
        if (!(value instanceof Date)) {
            return value == null ? null : value.toString();
        }
        return withTime ? DateUtils.simpleDateTimeToString((Date) value) : DateUtils.simpleDateToString((Date) value);
    }
}
