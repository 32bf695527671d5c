/*
 * Grid calculated column that shows how many ConfigServerSet rows link servers to each
 * configuration set, as a link to viewServersForSet. prepareData must run before getValue for the
 * rows being shown. It fills setLinkedServersCountMap with one grouped HQL count covering all row
 * ids, and getValue only looks values up there.
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigServerSet;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigSet;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.NumericUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class LinkedServersCalc extends AbstractCalcField {

	/**
	 * Set id to linked-server count. It stays null until prepareData runs, so calling getValue
	 * first fails.
	 */
	Map<Long, Long> setLinkedServersCountMap = null;
	
	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		ConfigSet set = (ConfigSet) record;
		Long linkedServers = setLinkedServersCountMap.get(set.getId());
		// Sets with no linked rows produce no group in the query, so a missing key shows as 0.
		if (linkedServers == null) linkedServers = 0L;
		
		return "<a href='javascript:viewServersForSet("+set.getId()+");'>"+StringUtils.toStringOrNull(linkedServers)+"</a>";
	}
	
	@Override
	public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {
		// Row ids are joined with commas and placed straight into the "in (...)" clause. With no
		// rows the string is blank, no query runs and the map stays empty.
		String setIDs = CollectionUtils.listToCommaSeparatedString(results, "id");
		setLinkedServersCountMap = new HashMap<Long, Long>();
		if (StringUtils.isNotBlank(setIDs)) {
			// Only commit below if the transaction was not already active
			boolean 			wasActive 	= DIFRepositoryFactory.openTransaction();
			
			StringBuffer hql = new StringBuffer();
			
			hql.append("select "+ConfigServerSet.FK().configSet().ID()+", count(*)");
			hql.append("  from "+ConfigServerSet.class.getSimpleName());
			hql.append(" where "+ConfigServerSet.FK().configSet().ID()+" in ("+setIDs+")");
			hql.append(" group by "+ConfigServerSet.FK().configSet().ID());
			
			// Each result row is {set id, count}. NumericUtils turns both into Long whatever
			// numeric type the query returns.
			for(Object setCount: DIFRepositoryFactory.getSession().createQuery(hql.toString()).list()){
				Object[] fields = (Object[])setCount;
				setLinkedServersCountMap.put(NumericUtils.toLong(fields[0]), NumericUtils.toLong(fields[1]));
			}
			
			if (!wasActive) {
				DIFRepositoryFactory.getSession().getTransaction().commit();
			}
	
		} 
	}
}
