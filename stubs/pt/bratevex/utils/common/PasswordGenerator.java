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

    private static final String PASSWORD_CHARACTERS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** A random password of 12 letters and digits. */
    public static String getPassword() {
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            password.append(PASSWORD_CHARACTERS.charAt(random.nextInt(PASSWORD_CHARACTERS.length())));
        }
        return password.toString();
    }

    /**
     * A random password that the policy (pattern, user id, consecutive characters) accepts and, when
     * given, the generator's own pattern matches; at most maxTries are drawn before it gives up.
     */
    public static String getPassword(String pattern, String userId, Integer minConsecutive, Integer maxTries, String generatorPattern) {
        for (int i = 0; maxTries == null || i < maxTries; i++) {
            String password = getPassword();
            if (isPasswordValid(pattern, userId, password, minConsecutive) && (generatorPattern == null || password.matches(generatorPattern))) {
                return password;
            }
        }
        throw new IllegalStateException("No password met the policy in " + maxTries + " tries");
    }
}
