/* Stand-in for the framework's ConditionOperator: how the filters of a filter set combine. */
package pt.bratevex.dif.model.dataset;

public enum ConditionOperator {
    AND, OR
}
