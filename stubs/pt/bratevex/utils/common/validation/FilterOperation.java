/* Stand-in for the framework's FilterOperation: the comparisons a stored filter may make, each stored as its SQL operator. */
package pt.bratevex.utils.common.validation;

public enum FilterOperation {
    EQUALS("="),
    NOT_EQUALS("<>"),
    IN("in"),
    NOT_IN("not in"),
    IS_NULL("is null"),
    IS_NOT_NULL("is not null"),
    BETWEEN("between"),
    GRATER_THAN(">"),
    LESSER_THAN("<"),
    GRATER_OR_EQUALS_THAN(">="),
    LESSER_OR_EQUALS_THAN("<="),
    LIKE("like"),
    NOT_LIKE("not like");

    private final String db;

    FilterOperation(String db) {
        this.db = db;
    }

    public String toDB() {
        return db;
    }
}
