/* Stand-in for the framework's Filter: a condition on one attribute (values given as text; IN/NOT_IN take a comma-separated list, BETWEEN two bounds). */
package pt.bratevex.dif.model.dataset;

public class Filter {

    private final String attribute;
    private final FilterType type;
    private final String value;
    private final String value2;

    public Filter(String attribute, FilterType type) {
        this(attribute, type, null, null);
    }

    public Filter(String attribute, FilterType type, String value) {
        this(attribute, type, value, null);
    }

    public Filter(String attribute, FilterType type, String value, String value2) {
        this.attribute = attribute;
        this.type = type;
        this.value = value;
        this.value2 = value2;
    }

    public String getAttribute() {
        return attribute;
    }

    public FilterType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getValue2() {
        return value2;
    }
}
