package pt.bratevex.dif.presentation.definitions;

/**
 * One row of a summary: a title and its (HTML) value.
 */
public class SummaryItemDefinition {

    private String title;

    private String value;

    public SummaryItemDefinition(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
