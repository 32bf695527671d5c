package pt.bratevex.dif.presentation.entities.system.admin.difregistration;

import pt.bratevex.dif.dem.objects.LicenseEditionType;

/**
 * One row of the registrations grid: a registrable entity, the client and key it was registered
 * with, and the state of its registration. Rows sort by id ("TYPE:id").
 */
public class DIFRegistrationItem implements Comparable<DIFRegistrationItem> {

	private boolean active;

	private LicenseEditionType edition;

	private String entity;

	private String group;

	private String id;

	private String key;

	private String name;

	private boolean valid;

	@Override
	public int compareTo(DIFRegistrationItem other) {
		return id.compareTo(other.id);
	}

	public LicenseEditionType getEdition() {
		return edition;
	}

	public String getEntity() {
		return entity;
	}

	public String getGroup() {
		return group;
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * A key was registered for the entity, whether or not the licence takes it.
	 */
	public boolean isRegistered() {
		return key != null;
	}

	public boolean isValid() {
		return valid;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setEdition(LicenseEditionType edition) {
		this.edition = edition;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
