/* Stand-in for the framework's FilterType: how a filter compares an attribute with its value(s). */
package pt.bratevex.dif.model.dataset;

public enum FilterType {
    EQUALS, NOT_EQUALS, LIKE, IN, NOT_IN, IS_NULL, IS_NOT_NULL, BETWEEN,
    GRATER_THAN, GRATER_OR_EQUALS_THAN, LESSER_OR_EQUALS_THAN, LESSER_THAN, TEXT
}
