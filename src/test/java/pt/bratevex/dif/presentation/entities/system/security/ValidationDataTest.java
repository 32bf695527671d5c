/*
 * Tests token issue and validation of the ValidationData stage. A client sends Base64 JSON with
 * its client id, secret and time in the clientInfo header and gets a token, which validates until
 * it is changed or expires. A wrong secret, a time five minutes old or a missing header gets no
 * token.
 */
package pt.bratevex.dif.presentation.entities.system.security;

import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.map.PassiveExpiringMap;
import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class ValidationDataTest extends RunnerTestSupport {

    static {
        System.setProperty("HTTPSecurityConfiguration.tokenClient", "app");
        System.setProperty("HTTPSecurityConfiguration.tokenSecret", "s3cret");
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * The JSON is Base64-encoded and then URL-encoded, so that Base64's plus, slash and equals
     * signs reach the header whole.
     */
    private String getToken(String secret, long time) {
        String clientInfo = "{\"CLIENT\":\"app\",\"SECRET\":\"" + secret + "\",\"TIME\":" + time + "}";
        return run("stage=ValidationData event=token header.clientInfo=" + encode(Base64.getEncoder().encodeToString(clientInfo.getBytes())));
    }

    private String issue() {
        Matcher token = Pattern.compile("json: \"(.+)\"").matcher(getToken("s3cret", System.currentTimeMillis()));
        assertTrue(token.find());
        return token.group(1);
    }

    private String validate(String token) {
        return run("stage=ValidationData event=validateToken header.token=" + encode(token));
    }

    @Test
    public void anIssuedTokenValidatesAndAChangedOneDoesNot() {
        String token = issue();
        assertTrue(validate(token).contains("json: true"));
        // Swaps the first character for A, or for B if it already is A, so the token surely
        // differs.
        String changed = (token.charAt(0) == 'A' ? 'B' : 'A') + token.substring(1);
        assertTrue(validate(changed).contains("exception: java.lang.Exception: Erro de Sistema"));
    }

    @Test
    public void anExpiredTokenDoesNotValidate() throws InterruptedException {
        // Replaces the stage's token store with one whose entries expire after 1 ms, so the 20 ms
        // sleep outlives the token; the finally block sets the field back to null.
        ValidationData.tokens = new PassiveExpiringMap<>(1);
        try {
            String token = issue();
            Thread.sleep(20);
            assertTrue(validate(token).contains("exception: java.lang.Exception: Erro de Sistema"));
        } finally {
            ValidationData.tokens = null;
        }
    }

    @Test
    public void aWrongSecretAStaleTimeOrNoClientInfoGetNoToken() {
        assertTrue(getToken("wrong", System.currentTimeMillis()).contains("exception: java.lang.Exception: unauthorized"));
        assertTrue(getToken("s3cret", System.currentTimeMillis() - 5 * 60000).contains("exception: java.lang.Exception: unauthorized"));
        assertTrue(run("stage=ValidationData event=token").contains("exception: java.lang.Exception: unauthorized"));
    }
}
