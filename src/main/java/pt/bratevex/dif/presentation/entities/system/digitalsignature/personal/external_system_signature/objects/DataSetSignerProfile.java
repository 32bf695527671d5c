package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.objects;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;

/**
 * A signer profile whose people are the records of a data set, picked through an AJAX event.
 *
 * @param <T> the records' type
 */
public abstract class DataSetSignerProfile<T> extends AbstractSignerProfile {

    /**
     * @param businessId the ID of one of the profile's records
     * @return the name of the person the record is
     */
    public abstract String getInstanceName(String businessId) throws DataSetException;

    /**
     * @return the AJAX event a picker lists the profile's people with
     */
    public abstract String getPickerAjaxEvent(IDIFContext context);

    /**
     * @return the column of the picker's records that holds the person's name
     */
    public abstract String getPickerAjaxEventDescriptionColumn();
}
