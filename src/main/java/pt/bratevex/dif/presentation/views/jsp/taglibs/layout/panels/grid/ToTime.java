/*
 * Shows a numeric attribute as a formatted duration, first converting it from the given TimeUtils
 * scale to milliseconds; sorting uses the raw attribute.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.TimeUtils;

/**
 * A column that shows an amount of time (in the scale given) as a duration.
 */
public class ToTime extends AbstractCalcField {

    private final String attribute;
    private final TimeUtils.Scale scale;

    public ToTime(String attribute, TimeUtils.Scale scale) {
        this.attribute = attribute;
        this.scale = scale;
    }

    @Override
    public String getOrderByField() {
        return attribute;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        Object value = getAttribute(record, attribute);
        // A value that is not a number is shown as its own text, and a missing one as null, so the
        // conversion is skipped.
        if (!(value instanceof Number)) {
            return value == null ? null : value.toString();
        }
        return DateUtils.getTimePassedAsFormattedString(scale.toMilliseconds(((Number) value).longValue()), true, false);
    }
}
