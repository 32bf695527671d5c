/*
 * Flat record of one service, used as a row for the services grid and the Excel export. The
 * IService constructor copies the provider name, application name, name, ID, stage count and
 * registered flag once, so later changes to the service are not reflected. The no-argument
 * constructor and setters allow a record to be filled field by field.
 */
package pt.bratevex.dif.presentation.testentities;

import pt.bratevex.dif.dem.interfaces.IService;

public class ServiceRecord {
	
	private String applicationName;
	private String ID;
	private String name;
	private String providerName;
	private boolean registered;
	/**
	 * Set to the size of the service's stage map when the record is built from an IService.
	 */
	private long stageCount;
	
	public ServiceRecord() {
		
	}
	
	/**
	 * Reaches the provider through the service's application, so both getApplication() and
	 * getProvider() must return non-null values.
	 */
	public ServiceRecord(IService service) {
		
		this.providerName = service.getApplication().getProvider().getName();
		this.applicationName = service.getApplication().getName();
		this.name = service.getName();
		this.ID = service.getID();
		this.stageCount = service.getStages().size();
		this.registered = service.isRegistered();
		
	}

	/**
	 * Arguments run in the order provider, application, service name, id, stage count and
	 * registered; stageCoung fills stageCount.
	 */
	public ServiceRecord(String providerName, String applicationName, String name, String id, long stageCoung, boolean registered) {
		super();
		this.providerName = providerName;
		this.applicationName = applicationName;
		this.name = name;
		this.ID = id;
		this.stageCount = stageCoung;
		this.registered = registered;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		this.ID = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public long getStageCount() {
		return stageCount;
	}

	public void setStageCount(long stageCoung) {
		this.stageCount = stageCoung;
	}
	
	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

}
