/*
 * Shows the time elapsed between two date attributes of a record, formatted by DateUtils; the
 * column cannot be sorted.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.Date;

import pt.bratevex.utils.common.DateUtils;

/**
 * A column with the time passed between two date attributes of the record.
 */
public class DateDiferenceCalc extends AbstractCalcField {

    private final String fromAttribute;
    private final String toAttribute;

    public DateDiferenceCalc(String fromAttribute, String toAttribute) {
        this.fromAttribute = fromAttribute;
        this.toAttribute = toAttribute;
    }

    @Override
    public String getOrderByField() {
        return null;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        Object from = getAttribute(record, fromAttribute);
        Object to = getAttribute(record, toAttribute);
        // Both values must be Date instances; a missing or differently typed attribute yields an
        // empty cell instead of an exception.
        if (!(from instanceof Date) || !(to instanceof Date)) {
            return null;
        }
        // The span is the "to" date minus the "from" date in milliseconds, so a "to" earlier than
        // "from" gives a negative amount.
        return DateUtils.getTimePassedAsFormattedString(((Date) to).getTime() - ((Date) from).getTime(), true, false);
    }
}
