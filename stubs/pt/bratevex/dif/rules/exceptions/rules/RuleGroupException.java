/* Stand-in for the framework's RuleGroupException: a rule group could not be given (not registered, not annotated, not instantiable). */
package pt.bratevex.dif.rules.exceptions.rules;

public class RuleGroupException extends Exception {

    private static final long serialVersionUID = 1L;

    public RuleGroupException(String message) {
        super(message);
    }

    public RuleGroupException(String message, Throwable cause) {
        super(message, cause);
    }
}
