/* Stand-in for the framework's IPAuthenticatorUtil: checks a client address against the white and black lists (exact, '*' wildcard or IPv4 CIDR entries). */
package pt.bratevex.utils.network;

import java.util.regex.Pattern;

public class IPAuthenticatorUtil {

    private static volatile String[] whitelist = new String[0];

    private static volatile String[] blacklist = new String[0];

    /** Sets the white list for every instance. Entries are used as given (no trimming). */
    public static void setWhitelist(String[] entries) {
        whitelist = entries == null ? new String[0] : entries.clone();
    }

    /** Sets the black list for every instance. Entries are used as given (no trimming). */
    public static void setBlacklist(String[] entries) {
        blacklist = entries == null ? new String[0] : entries.clone();
    }

    /** True when the address matches a white list entry and no black list entry. */
    public boolean isWhitelisted(String address) {
        if (address == null) {
            return false;
        }
        for (String entry : blacklist) {
            if (matches(entry, address)) {
                return false;
            }
        }
        for (String entry : whitelist) {
            if (matches(entry, address)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(String entry, String address) {
        if (entry == null || entry.isEmpty()) {
            return false;
        }
        if (entry.equals(address)) {
            return true;
        }
        if (entry.contains("*")) {
            StringBuilder regex = new StringBuilder();
            String[] parts = entry.split("\\*", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    regex.append(".*");
                }
                regex.append(Pattern.quote(parts[i]));
            }
            return address.matches(regex.toString());
        }
        int slash = entry.indexOf('/');
        if (slash > 0) {
            Long network = ipv4ToLong(entry.substring(0, slash));
            Long host = ipv4ToLong(address);
            Integer bits = parseInt(entry.substring(slash + 1));
            if (network == null || host == null || bits == null || bits < 0 || bits > 32) {
                return false;
            }
            long mask = bits == 0 ? 0L : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            return (network & mask) == (host & mask);
        }
        return false;
    }

    private static Long ipv4ToLong(String text) {
        String[] octets = text.split("\\.", -1);
        if (octets.length != 4) {
            return null;
        }
        long value = 0;
        for (String octet : octets) {
            Integer number = parseInt(octet);
            if (number == null || number < 0 || number > 255) {
                return null;
            }
            value = (value << 8) | number;
        }
        return value;
    }

    private static Integer parseInt(String text) {
        if (text.isEmpty() || !text.chars().allMatch(Character::isDigit) || text.length() > 3) {
            return null;
        }
        return Integer.valueOf(text);
    }
}
