/* Stand-in for the framework's PasswordGenerator: checks a password against the password policy. */
package pt.bratevex.utils.common;

import java.util.Locale;
import java.util.regex.Pattern;

public final class PasswordGenerator {

    private PasswordGenerator() {
    }

    /**
     * A password is valid when it matches the whole regular expression and, when
     * minConsecutive is above zero, holds no run of minConsecutive consecutive characters of the
     * user id (case-insensitive).
     */
    public static boolean isPasswordValid(String pattern, String userId, String password, Integer minConsecutive) {
        if (password == null) {
            return false;
        }
        if (pattern != null && !Pattern.compile(pattern).matcher(password).matches()) {
            return false;
        }
        if (minConsecutive != null && minConsecutive > 0 && userId != null) {
            String user = userId.toLowerCase(Locale.ROOT);
            String pass = password.toLowerCase(Locale.ROOT);
            for (int i = 0; i + minConsecutive <= user.length(); i++) {
                if (pass.contains(user.substring(i, i + minConsecutive))) {
                    return false;
                }
            }
        }
        return true;
    }
}
