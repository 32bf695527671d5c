/* Stand-in for the framework's FilterType: the kinds of indicator filter (a typed text value). */
package pt.bratevex.dif.dataminer.definition;

public enum FilterType {
    TEXT
}
