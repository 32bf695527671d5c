/* Stand-in for the framework's ConfigItem: one property of a configuration class as the configuration editor shows it. */
package pt.bratevex.utils.config;

public class ConfigItem {

    private final String key;
    private final String name;
    private final Class<?> itemClass;
    private final String defaultValue;
    private final boolean privateItem;

    public ConfigItem(String key, String name, Class<?> itemClass, String defaultValue, boolean privateItem) {
        this.key = key;
        this.name = name;
        this.itemClass = itemClass;
        this.defaultValue = defaultValue;
        this.privateItem = privateItem;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /** No property carries a description here. */
    public String getDescription() {
        return null;
    }

    public Class<?> getItemClass() {
        return itemClass;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isPrivate() {
        return privateItem;
    }

    /** No property offers a list of values here. */
    public String getLovAjaxEvent() {
        return null;
    }

    public String getLovValues() {
        return null;
    }
}
