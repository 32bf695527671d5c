package pt.bratevex.dif.presentation.entities.system.messages;

/**
 * One row of the messages grid: its name ("type___entity___messageID"), label (the message id),
 * value (the text) and group (the kind of entity).
 */
public class MessageItem {

	private String group;

	private String label;

	private String name;

	private String value;

	public String getGroup() {
		return group;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
