/*
 * Serves the admin screen that lists stored configuration entries and changes many of them at
 * once. The filter fields bound to filterForm are turned into conditions in two forms.
 * applyFiltersToResponse turns them into dataset filters for the grid served by getConfigs.
 * applyFiltersToHQL turns them into HQL conditions for the bulk fill, replace and reset updates.
 * execute runs before these and sets the machine filter to the current server when the request has
 * none. Each bulk update builds its statement, appends the filters, and runs it through
 * executeHQLUpdate inside a transaction that it commits only if it opened it.
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigNode;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigServerSet;
import pt.bratevex.dif.dem.managers.impl.model.data.Configuration;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.dem.objects.parameters.rules.ParameterRuleAction;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterExtendedSQL;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.dataset.UnsupportedDataSetFeature;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.servermanager.ServerManagerException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
    name = "Configurations Repository",
    service = "configservice"
)
@View(
    target = "internal/admin/ConfigurationsAdminFull.jsp"
)
@Callback
public class ConfigurationsAdminFull extends AbstractConfigurationsStage {

	/**
	 * The filterForm text filters each add a condition only when not blank, and every one except
	 * the machine filter is matched as a case-insensitive "contains" in HQL.
	 */
	@Parameter(
		linkToForm = "filterForm"
	)
	protected String configKeyFilter;

	@Parameter(
			linkToForm = "filterForm"
		)
	protected String configMachineUIDFilter;

	@Parameter(
		linkToForm = "filterForm"
	)
	protected String configNodeNameFilter;

	@Parameter(
		linkToForm = "filterForm"
	)
	protected String configSetNameFilter;

	@Parameter(
		linkToForm = "filterForm"
	)
	protected String configValueFilter;

	/**
	 * Holds one of the keys offered by getFilterValueTypes; ANY, and any value not handled below,
	 * adds no value condition. The rule names NOT and LIKE, the only types that read
	 * configValueFilter.
	 */
	@Parameter(
		defaultValue = "ANY",
		linkToForm = "filterForm"
	)
	@Rule(
		ruleId = "dependent",
		action = ParameterRuleAction.HIDE,
		parameters = "configValueFilter",
		value = "NOT,LIKE"
	)
	protected String configValueFilterType;

	@InjectParameterErrors
	protected ParameterErrors errors;

	/**
	 * New value written by fillWith into every row that matches the current filters.
	 */
	@Parameter(
		linkToForm = "fillWithForm",
		constraints = "required"
	)
	protected String fillWithFormNewValue;

	@Parameter(
		linkToForm = "newConfigForm",
		constraints = "required"
	)
	protected String newConfigID;

	@Parameter(
		linkToForm = "newConfigForm",
		constraints = "required"
	)
	protected String newConfigNewValue;
	@Parameter(
		linkToForm = "newConfigForm",
		constraints = "required"
	)
	protected Long newConfigNodeId;

	/**
	 * Substring pair used by replaceWith; both must be non-blank or the action does nothing.
	 */
	@Parameter(
		linkToForm = "replaceWithForm",
		constraints = "required"
	)
	protected String replaceWithFormNewValue;

	@Parameter(
		linkToForm = "replaceWithForm",
		constraints = "required"
	)
	protected String replaceWithFormOldValue;

	/**
	 * Convenience overload: starts the conditions with " where " and binds them into a new map
	 * that the caller never sees.
	 */
	private StringBuffer applyFiltersToHQL(StringBuffer hql) throws DataSetException {
		return this.applyFiltersToHQL(hql, false);
	}

	private StringBuffer applyFiltersToHQL(StringBuffer hql, boolean dontAddWhereOnlyAnds) throws DataSetException {
		return this.applyFiltersToHQL(hql, dontAddWhereOnlyAnds, new HashMap<String, Object>());
	}

	/**
	 * Sorts conditions into two lists: those that need the node or set entities (filtersWithJoins)
	 * and those on Configuration's own columns. Each named parameter used by a condition is put
	 * into hqlParameters, which the caller must bind.
	 */
	private StringBuffer applyFiltersToHQL(StringBuffer hql, boolean dontAddWhereOnlyAnds,
			Map<String, Object> hqlParameters) throws DataSetException {
		List<String> filtersConfiguration = new ArrayList<String>();
		List<String> filtersWithJoins = new ArrayList<String>();
		// Finds server sets whose serverUid matches the filter and turns their config set IDs into
		// a list; with sets 3 and 7 the condition ends in "in (3,7)". If no set matches, "1 = 0"
		// makes the whole query match nothing.
		if (StringUtils.isNotBlank(this.configMachineUIDFilter)) {
			Query<ConfigServerSet> query = configsDB.getConfigServerSetDataSet()
					.query()
					.like("serverUid", this.configMachineUIDFilter);
			String setIDList = CollectionUtils.listToCommaSeparatedString(query.asList(), ConfigServerSet.FK().configSet().ID());

			filtersWithJoins.add(StringUtils.isBlank(setIDList) ? "1 = 0"
					: Configuration.FK().configNode().configSet().ID() + " in (" + setIDList + ")");
		}
		if (StringUtils.isNotBlank(this.configSetNameFilter)) {
			// Lowercasing both sides makes the match case-insensitive; a filter of "Prod" is bound
			// as "%prod%".
			filtersWithJoins.add("lower(" + Configuration.FK().configNode().configSet().NAME()
					+ ") like :configSetNameFilter");
			hqlParameters.put("configSetNameFilter", "%" + this.configSetNameFilter.toLowerCase() + "%");
		}
		if (StringUtils.isNotBlank(this.configNodeNameFilter)) {
			filtersWithJoins.add("lower(" + Configuration.FK().configNode().NODEPATH()
					+ ") like :configNodeNameFilter");
			hqlParameters.put("configNodeNameFilter", "%" + this.configNodeNameFilter.toLowerCase() + "%");
		}
		if (StringUtils.isNotBlank(this.configKeyFilter)) {
			filtersConfiguration.add("lower(key) like :configKeyFilter");
			hqlParameters.put("configKeyFilter", "%" + this.configKeyFilter.toLowerCase() + "%");
		}

		// EMPTY needs both storage columns null, while FILLED accepts a value in either column.
		if ("EMPTY".equals(this.configValueFilterType)) {
			filtersConfiguration.add("value is null");
			filtersConfiguration.add("valueXL is null");
		} else
			if ("FILLED".equals(this.configValueFilterType)) {
				filtersConfiguration.add("((value is not null) or (valueXL is not null))");
			} else
				if ("DEFAULT".equals(this.configValueFilterType)) {
					// '#DefaultValue#' is the marker that setToDefault writes, so this finds rows
					// reset by that action.
					filtersConfiguration.add("(value = '#DefaultValue#' or valueXL = '#DefaultValue#')");
				} else
					if ("NOT".equals(this.configValueFilterType) && StringUtils.isNotBlank(this.configValueFilter)) {
						// Each NOT LIKE is guarded by IS NULL because NOT LIKE on a null column is
						// unknown in SQL, which would drop rows with no value.
						filtersConfiguration.add("((value IS NULL OR lower(value) NOT like :configValueFilter)"
								+ " and (valueXL IS NULL OR lower(valueXL) NOT like :configValueFilter))");
						hqlParameters.put("configValueFilter", "%" + this.configValueFilter.toLowerCase() + "%");
					} else
						if ("LIKE".equals(this.configValueFilterType) && StringUtils.isNotBlank(this.configValueFilter)) {
							filtersConfiguration.add("(lower(value) like :configValueFilter"
									+ " or lower(valueXL) like :configValueFilter)");
							hqlParameters.put("configValueFilter", "%" + this.configValueFilter.toLowerCase() + "%");
						}

		// Bulk HQL update statements allow no joins, so join conditions go inside a select on ids.
		// Any column conditions are both added inside the sub-select and repeated outside it, for
		// example " where id in (select id from Configuration where A   and K)   and K".
		if (!filtersWithJoins.isEmpty()) {
			// Filters over joined entities are applied through a sub-select on the configuration ids
			StringBuffer processedHQL = new StringBuffer();
			processedHQL.append(hql);

			if (!filtersConfiguration.isEmpty()) {
				filtersWithJoins.addAll(filtersConfiguration);
			}

			// dontAddWhereOnlyAnds is true when the caller's HQL already has a where clause, as in
			// replaceWith.
			processedHQL.append((dontAddWhereOnlyAnds ? "   and " : " where ") + "id in (");
			processedHQL.append("select id from " + Configuration.class.getSimpleName());
			processedHQL.append(" where " + CollectionUtils.listToSeparatedString(filtersWithJoins, "   and "));
			processedHQL.append(")");

			if (!filtersConfiguration.isEmpty()) {
				processedHQL
						.append("   and " + CollectionUtils.listToSeparatedString(filtersConfiguration, "   and "));
			}
			return processedHQL;
		} else
			if (!filtersConfiguration.isEmpty()) {
				// With no join conditions, the column conditions are appended directly to the
				// caller's buffer.
				hql = hql.append((dontAddWhereOnlyAnds ? "   and " : " where ")
						+ CollectionUtils.listToSeparatedString(filtersConfiguration, "   and "));
				return hql;
			}
		return hql;
	}

	/**
	 * Expresses the same filter fields as dataset filters for the grid. Here the machine filter
	 * joins through configServerSets and matches serverUid with LIKE instead of looking up set IDs
	 * first.
	 */
	private JSONResponseDataSetGrid<Configuration> applyFiltersToResponse(
			JSONResponseDataSetGrid<Configuration> response) throws UnsupportedDataSetFeature, DataSetException {
		if (StringUtils.isNotBlank(this.configMachineUIDFilter)) {
			response.addFilter(new Filter(Configuration.FK().configNode().configSet().configServerSets().SERVERUID(), FilterType.LIKE, this.configMachineUIDFilter));
		}
		if (StringUtils.isNotBlank(this.configSetNameFilter)) {
			response.addFilter(new Filter(Configuration.FK().configNode().configSet().NAME(), FilterType.LIKE, this.configSetNameFilter));
		}
		if (StringUtils.isNotBlank(this.configNodeNameFilter)) {
			response.addFilter(new Filter(Configuration.FK().configNode().NODEPATH(), FilterType.LIKE, this.configNodeNameFilter));
		}
		if (StringUtils.isNotBlank(this.configKeyFilter)) {
			response.addFilter(new Filter("key", FilterType.LIKE, this.configKeyFilter));
		}

		if ("EMPTY".equals(this.configValueFilterType)) {
			response.addFilter(new Filter("value", FilterType.IS_NULL));
			response.addFilter(new Filter("valueXL", FilterType.IS_NULL));
		} else
			if ("FILLED".equals(this.configValueFilterType)) {
				response.addFilterSet(ConditionOperator.OR)
						.isNotNull("value")
						.isNotNull("valueXL");
			} else
				if ("DEFAULT".equals(this.configValueFilterType)) {
					response.addFilter(new FilterExtendedSQL(
							"({value} = '#DefaultValue#' or {valueXL} like '#DefaultValue#')",
							"value", "value", "valueXL", "valueXL"));
				} else
					if ("NOT".equals(this.configValueFilterType) && StringUtils.isNotBlank(this.configValueFilter)) {
						// The filter text is written into the SQL literal, so single quotes are
						// doubled; "O'Neil" becomes '%o''neil%'.
						response.addFilter(new FilterExtendedSQL("(({value} IS NULL OR lower({value}) NOT like '%"
								+ this.configValueFilter.toLowerCase().replace("'", "''")
								+ "%') and ({valueXL} IS NULL OR lower({valueXL}) NOT like '%"
								+ this.configValueFilter.toLowerCase().replace("'", "''") + "%'))", "value",
								"value", "valueXL", "valueXL"));
					} else
						if ("LIKE".equals(this.configValueFilterType) && StringUtils.isNotBlank(this.configValueFilter)) {
							response.addFilterSet(ConditionOperator.OR)
									.like("value", this.configValueFilter)
									.like("valueXL", this.configValueFilter);
						}

		return response;
	}

	/**
	 * Binds every map entry as a named parameter and returns the number of rows changed. It
	 * neither opens nor commits a transaction, so the caller handles both.
	 */
	private Integer executeHQLUpdate(StringBuffer hql, Map<String, Object> hqlParameters) {
		org.hibernate.Query query = DIFRepositoryFactory.getSession().createQuery(hql.toString());
		for (Map.Entry<String, Object> hqlParameter : hqlParameters.entrySet()) {
			query.setParameter(hqlParameter.getKey(), hqlParameter.getValue());
		}
		return query.executeUpdate();
	}

	/**
	 * Sets the machine filter to this server on first load. If the request carries the
	 * configMachineUIDFilter key, even empty, the user's choice is kept.
	 */
	@Execute
	public void execute() throws ConfigurationException, ServerManagerException {
		if (StringUtils.isBlank(this.configMachineUIDFilter)
				&& !this.context.getRequest().getParameters().containsKey("configMachineUIDFilter")) {
			this.configMachineUIDFilter = this.getServerUID();
		}
	}

	/**
	 * Returns (false, 0) when no value was given; otherwise it overwrites the value of every row
	 * that matches the current filters.
	 */
	@OnAJAX("fillWithAction")
	protected UpdateResult fillWith() throws DataSetException {
		UpdateResult result = new UpdateResult(false, 0);

		if (StringUtils.isNotBlank(this.fillWithFormNewValue)) {
			// Values longer than 4000 chars go to the XL column
			Map<String, Object> hqlParameters = new HashMap<String, Object>();
			String valueFieldUpdateExp = "value = ";
			String valueFieldXLUpdateExp = "valueXL = ";
			// Text over 4000 characters goes to valueXL and clears value. A 4500-character text
			// lands in valueXL, while exactly 4000 stays in value, so only one column is ever
			// filled.
			if (this.fillWithFormNewValue.length() > 4000) {
				valueFieldUpdateExp += "null";
				valueFieldXLUpdateExp += ":fillWithFormNewValue";
			} else {
				valueFieldUpdateExp += ":fillWithFormNewValue";
				valueFieldXLUpdateExp += "null";
			}
			hqlParameters.put("fillWithFormNewValue", this.fillWithFormNewValue);

			StringBuffer hql = new StringBuffer();
			hql.append("update " + Configuration.class.getSimpleName());
			hql.append("   set " + valueFieldUpdateExp + ",");
			hql.append("       " + valueFieldXLUpdateExp);

			hql = applyFiltersToHQL(hql, false, hqlParameters);

			// openTransaction reports whether a transaction was already active; committing only
			// when it was not leaves an outer transaction in charge of its own commit.
			boolean wasActive = DIFRepositoryFactory.openTransaction();
			Integer changedRecords = this.executeHQLUpdate(hql, hqlParameters);
			if (!wasActive) {
				DIFRepositoryFactory.getSession().getTransaction().commit();
			}

			result = new UpdateResult(true, changedRecords);
		}

		return result;
	}

	@OnAJAX("configs")
	public IJSONResponse getConfigs() throws UnsupportedDataSetFeature, DataSetException {
		// Grid over the configuration dataset with id, key, node path and set name, which come
		// from the two joins below.
		JSONResponseDataSetGrid<Configuration> response = new JSONResponseDataSetGrid<Configuration>(
				configsDB.getConfigurationDataSet(),
				new String[] { "id", "key",
						Configuration.FK().configNode().NODEPATH(),
						Configuration.FK().configNode().configSet().NAME() });

		response.setHandleRESTActions(true, true, true, true, null);
		response.addJoin(Configuration.FK().configNode(),JoinType.NORMAL);
		response.addJoin(Configuration.FK().configNode().configSet(),JoinType.NORMAL);
		// Grid edits arrive as PUT or POST. The attribute map read from the request body gets the
		// same 4000-character split between value and valueXL that fillWith uses.
		if (this.context.getRequest().getRestAction() == RESTAction.PUT
				|| this.context.getRequest().getRestAction() == RESTAction.POST) {
			Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(this.context);
			String value = params.get("value");
			if (StringUtils.isNotBlank(value) && value.length() > 4000) {
				params.put("valueXL", value);
				params.put("value", null);
			} else {
				params.put("valueXL", null);
				params.put("value", value);
			}
		}
		this.applyFiltersToResponse(response);
		// value is exposed as a calculated field built from value, valueXL and an empty string, so
		// the grid shows one value column over both storage columns.
		response.addCalculatedField("value", new NVL("value", "valueXL", ""));

		// Default order is set name, then node path, then key.
		response.addDefaultSort(new Sort(SortMode.ASCENDING, Configuration.FK().configNode().configSet().NAME()));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, Configuration.FK().configNode().NODEPATH()));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "key"));
		return response;
	}


	/**
	 * The option keys must match the strings compared in both filter methods, or the chosen type
	 * adds no condition.
	 */
	public List<Option<String>> getFilterValueTypes() {
		List<Option<String>> list = new ArrayList<Option<String>>();
		list.add(new Option<String>("ANY", this.stageMessages.get("valuefilter.any")));
		list.add(new Option<String>("FILLED", this.stageMessages.get("valuefilter.filled")));
		list.add(new Option<String>("EMPTY", this.stageMessages.get("valuefilter.empty")));
		list.add(new Option<String>("DEFAULT", this.stageMessages.get("valuefilter.default")));
		list.add(new Option<String>("NOT", this.stageMessages.get("valuefilter.not")));
		list.add(new Option<String>("LIKE", this.stageMessages.get("valuefilter.like")));

		return list;
	}

	/**
	 * Node grid with all ConfigNode fields plus the owning set's name taken through a join.
	 */
	@OnAJAX("nodes")
	public IJSONResponse getNodes() {
		JSONResponseDataSetGrid<ConfigNode> response = new JSONResponseDataSetGrid<ConfigNode>(
			ConfigNode.getDataSetInstance()
		);

		response.addFields(ConfigNode.Fields.values());
		response.addField(ConfigNode.FK().configSet().NAME(),JoinType.NORMAL);

		return response;
	}

	@OnAJAX("replaceWithAction")
	protected UpdateResult replaceWith() throws DataSetException {
		UpdateResult result = new UpdateResult(false, 0);

		if (StringUtils.isNotBlank(this.replaceWithFormOldValue)
				&& StringUtils.isNotBlank(this.replaceWithFormNewValue)) {

			Map<String, Object> hqlParameters = new HashMap<String, Object>();
			hqlParameters.put("replaceWithFormOldValue", this.replaceWithFormOldValue);
			hqlParameters.put("replaceWithFormNewValue", this.replaceWithFormNewValue);
			hqlParameters.put("replaceWithFormOldValueLike", "%" + this.replaceWithFormOldValue + "%");

			String replaceExpStart = " = replace(";
			String replaceExpEnding = ", :replaceWithFormOldValue, :replaceWithFormNewValue)";
			StringBuffer hql = new StringBuffer();
			hql.append("update " + Configuration.class.getSimpleName());
			hql.append("   set value" + replaceExpStart
					+ "value" + replaceExpEnding + ",");
			hql.append("       valueXL" + replaceExpStart
					+ "valueXL" + replaceExpEnding);
			hql.append(" where (value like :replaceWithFormOldValueLike"
					+ " or valueXL like :replaceWithFormOldValueLike)");

			// hqlParameters already holds the three replace parameters, and the filter parameters
			// are added to the same map so executeHQLUpdate binds them all.
			hql = applyFiltersToHQL(hql, true, hqlParameters);

			boolean wasActive = DIFRepositoryFactory.openTransaction();
			Integer changedRecords = this.executeHQLUpdate(hql, hqlParameters);
			if (!wasActive) {
				DIFRepositoryFactory.getSession().getTransaction().commit();
			}

			result = new UpdateResult(true, changedRecords);
		}

		return result;
	}

	/**
	 * Has no guard, so with no filters set it writes the '#DefaultValue#' marker into every row
	 * and clears valueXL.
	 */
	@OnAJAX("setToDefaultAction")
	protected UpdateResult setToDefault() throws DataSetException {
		String valueFieldUpdateExp = "value = '#DefaultValue#'";
		String valueFieldXLUpdateExp = "valueXL = null";

		StringBuffer hql = new StringBuffer();
		hql.append("update " + Configuration.class.getSimpleName());
		hql.append("   set " + valueFieldUpdateExp + ",");
		hql.append("       " + valueFieldXLUpdateExp);

		Map<String, Object> hqlParameters = new HashMap<String, Object>();
		hql = applyFiltersToHQL(hql, false, hqlParameters);

		boolean wasActive = DIFRepositoryFactory.openTransaction();
		Integer changedRecords = this.executeHQLUpdate(hql, hqlParameters);
		if (!wasActive) {
			DIFRepositoryFactory.getSession().getTransaction().commit();
		}

		return new UpdateResult(true, changedRecords);
	}

}
