/*
 * Formats a job's run time of day as the hour, a colon, and the minutes passed through
 * StringUtils.fillStringLeft with length 2 and "0".
 */
package pt.bratevex.dif.presentation.entities.system.admin.jobs;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.jobs.DIFJob;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class DIFJobTimeOfDayCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {

		DIFJob job = (DIFJob) record;

		// No time of day yields null, and the hour is never padded.
		if (job.getRunTimeOfDay() == null)
			return null;
		else
			return job.getRunTimeOfDay().getHour() +":"+ StringUtils.fillStringLeft(Integer.toString(job.getRunTimeOfDay().getMinutes()), 2, "0");
	}

}
