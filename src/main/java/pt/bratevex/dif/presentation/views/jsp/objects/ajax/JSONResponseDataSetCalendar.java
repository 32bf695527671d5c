package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A calendar's events read from a data set (a grid answer): each record also gives its "start"
 * and "end" from the columns mapped to them.
 */
public class JSONResponseDataSetCalendar<T> extends AbstractJSONResponseDataSetGrid<T> {

    private String startDateColumn = "start";
    private String endDateColumn = "end";

    public JSONResponseDataSetCalendar(IDataSet<T> dataSet) {
        super(dataSet);
    }

    /**
     * @return the first day that the month view of today shows: the Monday on or before the 1st
     */
    public static Date getMonthViewStartDateforCurrentDate() {
        Calendar day = today();
        day.set(Calendar.DAY_OF_MONTH, 1);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return day.getTime();
    }

    /**
     * @return the last day that the month view of today shows: the Sunday on or after the month's last day
     */
    public static Date getMonthViewEndDateforCurrentDate() {
        Calendar day = today();
        day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day.getTime();
    }

    private static Calendar today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    public void setColumnMappingForStartDate(String column) {
        this.startDateColumn = column;
    }

    public void setColumnMappingForEndDate(String column) {
        this.endDateColumn = column;
    }

    @Override
    public Map<String, Object> convertBeanToMap(Object record, IDIFContext context) throws ConfigurationException {
        Map<String, Object> map = super.convertBeanToMap(record, context);
        map.put("start", asBean(record).getAttribute(startDateColumn));
        map.put("end", asBean(record).getAttribute(endDateColumn));
        return map;
    }
}
