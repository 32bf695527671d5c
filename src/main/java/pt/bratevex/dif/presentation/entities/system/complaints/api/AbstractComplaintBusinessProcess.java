/*
 * Holds the process instance for complaint business processes. Init stores it and returns this for
 * chaining, and the instance ID is read from its id attribute.
 */
package pt.bratevex.dif.presentation.entities.system.complaints.api;

import pt.bratevex.utils.common.IBeanAttributes;

public abstract class AbstractComplaintBusinessProcess<T extends IBeanAttributes> implements IComplaintBusinessProcess<T> {

	private T instance;
	
	@Override
	public T getProcessInstance() {
		return instance;
	}

	@Override
	public String getProcessInstanceID() {
		// Requires init first; otherwise instance is null here.
		return instance.getAttributeAsString("id");
	}

	public AbstractComplaintBusinessProcess<T> init(T instance) {
		this.instance = instance;
		return this;
	}
	
}
