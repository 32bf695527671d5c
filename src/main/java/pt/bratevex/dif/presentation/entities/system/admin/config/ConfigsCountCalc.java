/*
 * Calculated grid column that shows, for each ConfigNode row, a link carrying the number of
 * Configuration records attached to that node. prepareData runs one grouped query over all node
 * IDs in the result page and fills nodeConfigsCountMap. getValue then only reads that map, so
 * prepareData must run first.
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigNode;
import pt.bratevex.dif.dem.managers.impl.model.data.Configuration;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.NumericUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class ConfigsCountCalc extends AbstractCalcField {

	Map<Long, Long> nodeConfigsCountMap = null;

	public String getOrderByField() {

		return null;
	}

	public String getValue(Object record, String calcFieldID) throws ConfigurationException {

		ConfigNode node = (ConfigNode) record;

		// Nodes with no Configuration rows have no map entry; the link calls viewConfigsForNode
		// with the node ID.
		return "<a href='javascript:viewConfigsForNode(" + node.getId() + ");'>" + StringUtils.toStringOrNull(nodeConfigsCountMap.get(node.getId())) + "</a>";
	}

	@Override
	public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {

		// IDs are joined like "3,7,12" and placed into the IN clause; with no results the string
		// is blank, the query is skipped and the map stays empty.
		String nodeIDs = CollectionUtils.listToCommaSeparatedString(results, "id");

		nodeConfigsCountMap = new HashMap<Long, Long>();

		if (StringUtils.isNotBlank(nodeIDs)) {
			// openTransaction reports whether a transaction was already active; only a transaction
			// opened here is committed, and an outer one is left to its caller.
			boolean wasActive = DIFRepositoryFactory.openTransaction();
			StringBuffer hql = new StringBuffer();

			hql.append("select " + Configuration.FK().configNode().ID() + ", count(*)");
			hql.append("  from " + Configuration.class.getSimpleName());
			hql.append(" where " + Configuration.FK().configNode().ID() + " in (" + nodeIDs + ")");
			hql.append(" group by " + Configuration.FK().configNode().ID());

			for (Object setCount : DIFRepositoryFactory.getSession().createQuery(hql.toString()).list()) {
				Object[] fields = (Object[]) setCount;
				nodeConfigsCountMap.put(NumericUtils.toLong(fields[0]), NumericUtils.toLong(fields[1]));
			}

			if (!wasActive) {
				DIFRepositoryFactory.getSession().getTransaction().commit();
			}
		}
	}
}
