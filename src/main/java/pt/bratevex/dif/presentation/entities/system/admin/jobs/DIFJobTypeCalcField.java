/*
 * Shows a job's type as its enum constant name run through WordUtils.capitalizeFully, so a
 * constant named DAILY displays as Daily.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jobs;

import org.apache.commons.lang.WordUtils;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.jobs.DIFJob;

public class DIFJobTypeCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		DIFJob job = (DIFJob) record;
		
		// A null record or a null type returns null instead of throwing.
		if (job != null && job.getJobType() != null) {
			return WordUtils.capitalizeFully(job.getJobType().name());
		}
		
		return null;
	}

}
