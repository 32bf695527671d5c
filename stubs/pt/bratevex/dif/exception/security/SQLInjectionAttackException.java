/* Stand-in for the framework's SQLInjectionAttackException: a parameter's value looked like an SQL injection. */
package pt.bratevex.dif.exception.security;

public class SQLInjectionAttackException extends Exception {

    private static final long serialVersionUID = 1L;

    public SQLInjectionAttackException(String message) {
        super(message);
    }
}
