/*
 * Renders two record attributes as one cell: the title in bold with the description on a new line,
 * or "title - description" in plain text mode. Either attribute falls back to an alternative one
 * when its value is empty; the alternatives are set by alternativeFields after construction.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

/**
 * A column that shows a title attribute in bold with a description attribute below it; with
 * alternative attributes, those are read when the first are empty.
 */
public class TitleDescriptionCalcField extends AbstractCalcField {

    private final String titleAttribute;
    private final String descriptionAttribute;
    private final boolean descriptionAsHTML;
    private String alternativeTitleAttribute;
    private String alternativeDescriptionAttribute;

    public TitleDescriptionCalcField(String titleAttribute, String descriptionAttribute) {
        this(titleAttribute, descriptionAttribute, false);
    }

    /**
     * @param descriptionAsHTML true to keep the description's own markup (else its line breaks become &lt;br/&gt;)
     */
    public TitleDescriptionCalcField(String titleAttribute, String descriptionAttribute, boolean descriptionAsHTML) {
        this.titleAttribute = titleAttribute;
        this.descriptionAttribute = descriptionAttribute;
        this.descriptionAsHTML = descriptionAsHTML;
    }

    /**
     * Returns this so the call can be chained on the constructor; a null alternative turns off the
     * fallback for that part.
     */
    public TitleDescriptionCalcField alternativeFields(String titleAttribute, String descriptionAttribute) {
        this.alternativeTitleAttribute = titleAttribute;
        this.alternativeDescriptionAttribute = descriptionAttribute;
        return this;
    }

    @Override
    public String getOrderByField() {
        return titleAttribute;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        String title = read(record, titleAttribute, alternativeTitleAttribute);
        String description = read(record, descriptionAttribute, alternativeDescriptionAttribute);
        // Line breaks become <br/> only in HTML output without descriptionAsHTML, so plain text
        // exports keep the raw line breaks.
        if (description != null && !descriptionAsHTML && !isPlainTextMode()) {
            description = description.replace("\n", "<br/>");
        }
        if (isPlainTextMode()) {
            // The " - " join happens only when both parts are present: title "" with description
            // "Notes" gives "Notes", and title "A" with no description gives "A".
            return description == null ? title : (title == null || title.isEmpty() ? description : title + " - " + description);
        }
        // A missing title still yields empty bold tags, and a missing description adds no break.
        return "<b>" + (title == null ? "" : title) + "</b>" + (description == null ? "" : "<br/>" + description);
    }

    private static String read(Object record, String attribute, String alternativeAttribute) {
        String value = getAttributeAsString(record, attribute);
        return (value == null || value.isEmpty()) && alternativeAttribute != null ? getAttributeAsString(record, alternativeAttribute) : value;
    }
}
