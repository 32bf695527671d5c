/*
 * Shows, for each workflow row, how many workflow instances reference it. prepareData must run
 * before getValue. It runs one grouped HQL count over WorkflowInstance and caches the totals keyed
 * by workflow id. getValue then looks up the row's id and returns "0" when the map has no entry.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows.calcfields;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.Workflow;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowInstance;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class WorkflowInstanceCountCalcField extends AbstractCalcField {

	/**
	 * Null until prepareData runs; replaced with a fresh map on each call.
	 */
	protected Map<Long, Long> 	instancesByWorkFlowID;

	public String getOrderByField() {

		return null;
		
	}

	public String getValue(Object record, String calcFieldID) throws ConfigurationException {

		Workflow workflow = (Workflow)record;

		return StringUtils.nvl(instancesByWorkFlowID.get(workflow.getId()),"0");
		
	}

	@Override
	public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {

		CollectionUtils.listToCommaSeparatedString(results, "id");

		instancesByWorkFlowID = new HashMap<Long, Long>();

		// The returned flag says whether a transaction was already open, so the commit below only
		// closes one opened here.
		boolean wasActive = DIFRepositoryFactory.openTransaction();
		Session session = DIFRepositoryFactory.getSession();

		// Counts every instance in the table grouped by workflow FK, not just those of the listed
		// results. For example, a row (7, 3) means workflow 7 has three instances.
		List<Object[]> list = session
				.createQuery("select " + WorkflowInstance.FK().workflow().ID() + ", count(*) as total from " + WorkflowInstance.class.getSimpleName() + " group by " + WorkflowInstance.FK().workflow().ID() )
				.list();

		for (Object[] recordValues : list) {

			// Both the grouped id and count(*) are cast to Long.
			instancesByWorkFlowID.put( (Long)recordValues[0] , (Long)recordValues[1]  );

		}

		if (!wasActive) {

			session.getTransaction().commit();

		}

	}

}
