/*
 * Fills a text template by replacing each ${name} mark with the record's value of that attribute,
 * so one column can mix several fields with fixed text.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A column that fills a template's ${attribute} marks with the record's values.
 */
public class TemplateFieldsCalc extends AbstractCalcField {

    /**
     * Captures the text between "${" and the first "}" as the attribute name.
     */
    private static final Pattern MARK = Pattern.compile("\\$\\{([^}]+)\\}");

    private final String template;

    public TemplateFieldsCalc(String template) {
        this.template = template;
    }

    @Override
    public String getOrderByField() {
        return null;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        Matcher matcher = MARK.matcher(template);
        StringBuffer value = new StringBuffer();
        while (matcher.find()) {
            String attribute = getAttributeAsString(record, matcher.group(1));
            // quoteReplacement keeps a "$" or "\" in a value from being read as a group reference;
            // a missing value becomes empty text.
            matcher.appendReplacement(value, Matcher.quoteReplacement(attribute == null ? "" : attribute));
        }
        matcher.appendTail(value);
        return value.toString();
    }
}
