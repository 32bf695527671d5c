/* Stand-in for the framework's SortMode: the direction of a query's sort. */
package pt.bratevex.dif.model.dataset;

public enum SortMode {
    ASCENDING, DESCENDING
}
