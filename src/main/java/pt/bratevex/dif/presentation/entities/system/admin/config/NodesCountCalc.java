/*
 * Grid calculated column that shows how many ConfigNode rows belong to each configuration set. The
 * count is plain text or a link to viewNodesForSet. prepareData must run first: it fills
 * setNodesCountMap with one grouped HQL count for every row id, and getValue only reads that map.
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigNode;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigSet;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.NumericUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class NodesCountCalc extends AbstractCalcField {

	/**
	 * Set id to node count. It stays null until prepareData runs; a set absent from the query
	 * results is shown as 0.
	 */
	Map<Long, Long> setNodesCountMap = null;
	/**
	 * When false, getValue returns the bare count instead of a link.
	 */
	private Boolean renderLinkToNodes;

	public NodesCountCalc() {
		// By default the count is rendered as a link.
		this(true);
	}
	
	public NodesCountCalc(boolean renderLinkToNodes) {
		this.renderLinkToNodes = renderLinkToNodes;
	}
	
	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		
		ConfigSet set = (ConfigSet) record;
		Long nodesTotal = setNodesCountMap.get(set.getId());
		if (nodesTotal == null) nodesTotal = 0L;
		
		return !renderLinkToNodes ? nodesTotal.toString() :
		 "<a href='javascript:viewNodesForSet("+set.getId()+");'>"+nodesTotal.toString()+"</a>";
	}

	@Override
	public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {
		String setIDs = CollectionUtils.listToCommaSeparatedString(results, "id");
		// The map is replaced on every call, so counts from a previous page never leak into this
		// one. Blank ids (no rows) skip the query.
		setNodesCountMap = new HashMap<Long, Long>();
		if (StringUtils.isNotBlank(setIDs)) {
			// Only commit below if the transaction was not already active
			boolean 			wasActive 	= DIFRepositoryFactory.openTransaction();
			
			StringBuffer hql = new StringBuffer();
			
			// For ids "3,7" this builds: select configSet id, count(*) from ConfigNode where
			// configSet id in (3,7), grouped by that id.
			hql.append("select "+ConfigNode.FK().configSet().ID()+", count(*)");
			hql.append("  from "+ConfigNode.class.getSimpleName());
			hql.append(" where "+ConfigNode.FK().configSet().ID()+" in ("+setIDs+")");
			hql.append(" group by "+ConfigNode.FK().configSet().ID());
			
			for(Object setCount: DIFRepositoryFactory.getSession().createQuery(hql.toString()).list()){
				Object[] fields = (Object[])setCount;
				setNodesCountMap.put(NumericUtils.toLong(fields[0]), NumericUtils.toLong(fields[1]));
			}
			
			if (!wasActive) {
				DIFRepositoryFactory.getSession().getTransaction().commit();
			}
	
		} 
	}
}
