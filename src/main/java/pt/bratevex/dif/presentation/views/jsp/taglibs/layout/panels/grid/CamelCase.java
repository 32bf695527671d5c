/*
 * Reformats a record attribute's camel case text into words with StringUtils.camelCaseToString,
 * while the grid sorts on the original attribute.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.utils.common.StringUtils;

/**
 * A column that shows a camel case attribute ("someValue") as words.
 */
public class CamelCase extends AbstractCalcField {

    private final String attribute;

    public CamelCase(String attribute) {
        this.attribute = attribute;
    }

    @Override
    public String getOrderByField() {
        return attribute;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        String value = getAttributeAsString(record, attribute);
        // A missing attribute stays null and is never passed to the converter.
        return value == null ? null : StringUtils.camelCaseToString(value);
    }
}
