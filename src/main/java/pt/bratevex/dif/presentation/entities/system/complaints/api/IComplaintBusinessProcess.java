package pt.bratevex.dif.presentation.entities.system.complaints.api;

import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.managers.impl.model.data.ComplaintType;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.SummaryItem;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * Interface to be implemented to define a complaint process.
 *
 * @param <T>
 */
public interface IComplaintBusinessProcess<T extends IBeanAttributes> {

	/**
	 * Override this to use a custom complaint-type.
	 * 
	 * @return the complaint-type
	 * @throws DataSetException through a DIF error
	 */
	default ComplaintType getComplaintType() throws DataSetException {
		// With no override, the type is read from a query sorted by ascending id. Every complaint
		// from such a process shares that type.
		return ComplaintType.getDataSetInstance().query().sortBy("id", SortMode.ASCENDING).singleValue();
	}

	/**
	 * @return The process instance
	 */
	T getProcessInstance();

	/**
	 * @return The business process instance ID
	 */
	String getProcessInstanceID();
	
	/**
	 * @return The business process instance stage URL
	 */
	default String getProcessInstanceStageURL() {
		// Null means the process exposes no stage URL.
		return null;
	}
	
	/**
	 * @return The business process type identifier
	 */
	String getProcessTypeID();

	/**
	 * @param context
	 * 
	 * @return the summary/info items to show
	 */
	List<SummaryItem> getSummaryItems(IDIFContext context);

}
