/*
 * Serves an AJAX grid of data integration fields, each row pairing a field's own columns with
 * columns reached through its record and that record's set. The grid is always limited to sets
 * whose config id equals the general prefix from configuration. The six filter parameters are
 * bound from the "filters" form, and each one that is not null adds one more filter. Numeric
 * filters match exactly, while text filters use LIKE.
 */
package pt.bratevex.dif.presentation.entities.system.admin.dataintegration;

import com.google.inject.Inject;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.IDataIntegrationService;
import pt.bratevex.dif.dem.managers.impl.model.data.DataIntegrationField;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

@StageDefinition(name = "Data Integration Explorer", service = "dataintegrationservice")
@View(target = "internal/admin/dataintegration/DataIntegrationManagerStage.jsp")
@Callback
public class DataIntegrationManagerStage extends AbstractDIFAdminStage {

	/**
	 * Supplies the field dataset that the grid reads in getDataIntegrationSet.
	 */
	@Inject
	protected IDataIntegrationService	dataIntegrationService;

	/**
	 * A null value in this or any of the five filter parameters below leaves its column
	 * unfiltered.
	 */
	@Parameter(linkToForm = "filters")
	protected Long						filtersSetId;

	@Parameter(linkToForm = "filters")
	protected String					filtersSetProcessId;

	@Parameter(linkToForm = "filters")
	protected Long						filtersRecord;

	@Parameter(linkToForm = "filters")
	protected Long						filtersFieldById;

	@Parameter(linkToForm = "filters")
	protected String					filtersFieldByFieldId;

	@Parameter(linkToForm = "filters")
	protected String					filtersFieldByValue;

	/**
	 * Resolved from the IoC registry when the stage is constructed, and read only for the general
	 * prefix used as the mandatory set filter.
	 */
	private IConfigurations				config	= (IConfigurations) DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);

	@OnAJAX("dataIntegrationSet")
	public IJSONResponse getDataIntegrationSet() throws ConfigurationException {

		// The first four entries are the field's own columns. The rest are foreign-key paths to
		// the owning record, its set, and the related record's ID, so one grid row flattens all
		// three.
		String fields[] = new String[] {
				"id",
				"fieldId",
				"integrated",
				"value",
				DataIntegrationField.FK().dataIntegrationRecordByDataIntegrationRecordId().dataIntegrationSet().ID(),
				DataIntegrationField.FK().dataIntegrationRecordByDataIntegrationRecordId().dataIntegrationSet().CONFIGID(),
				DataIntegrationField.FK().dataIntegrationRecordByDataIntegrationRecordId().dataIntegrationSet().CREATIONDATE(),
				DataIntegrationField.FK().dataIntegrationRecordByDataIntegrationRecordId().dataIntegrationSet().PROCESSID(),
				DataIntegrationField.FK().dataIntegrationRecordByDataIntegrationRecordId().ID(),
				DataIntegrationField.FK().dataIntegrationRecordByDataIntegrationRecordId().ENTITYID(),
				DataIntegrationField.FK().dataIntegrationRecordByDataIntegrationRecordId().ENTITYTYPE(),
				DataIntegrationField.FK().dataIntegrationRecordByDataIntegrationRecordId().OPERATIONID(),
				DataIntegrationField.FK().dataIntegrationRecordByDataIntegrationRecordId().ROOT(),
				DataIntegrationField.FK().dataIntegrationRecordByRelationRecordId().ID(),
		};

		JSONResponseDataSetGrid<DataIntegrationField> response = new JSONResponseDataSetGrid<DataIntegrationField>((IDataSet) this.dataIntegrationService.getDataIntegrationFieldDataSet(), fields);
		// This filter is added on every call. A ConfigurationException from reading the prefix
		// propagates and no response is returned.
		response.addFilter(new Filter(DataIntegrationField.FK().dataIntegrationRecordByDataIntegrationRecordId().dataIntegrationSet().CONFIGID(), FilterType.EQUALS, config.getGeneralPrefix()));

		// Numeric ids are turned into strings for an EQUALS match. For example, filtersSetId 42
		// adds set ID EQUALS "42".
		if (this.filtersSetId != null) {
			response.addFilter(new Filter(DataIntegrationField.FK().dataIntegrationRecordByDataIntegrationRecordId().dataIntegrationSet().ID(), FilterType.EQUALS, this.filtersSetId.toString()));
		}

		if (this.filtersSetProcessId != null) {
			// The process id is matched with LIKE rather than EQUALS, unlike the numeric ids
			// above.
			response.addFilter(new Filter(DataIntegrationField.FK().dataIntegrationRecordByDataIntegrationRecordId().dataIntegrationSet().PROCESSID(), FilterType.LIKE, this.filtersSetProcessId));
		}

		if (this.filtersRecord != null) {
			response.addFilter(new Filter(DataIntegrationField.FK().dataIntegrationRecordByDataIntegrationRecordId().ID(), FilterType.EQUALS, this.filtersRecord.toString()));
		}

		if (this.filtersFieldById != null) {
			// "id", "fieldId" and "value" name the field's own columns, not foreign-key paths.
			response.addFilter(new Filter("id", FilterType.EQUALS, this.filtersFieldById.toString()));
		}

		if (this.filtersFieldByFieldId != null) {
			response.addFilter(new Filter("fieldId", FilterType.LIKE, this.filtersFieldByFieldId));
		}

		if (this.filtersFieldByValue != null) {
			response.addFilter(new Filter("value", FilterType.LIKE, this.filtersFieldByValue));
		}

		return response;
	}

}
