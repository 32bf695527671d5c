/*
 * Checks when DigitalSignatureConfigurations reports itself ready to use, building each instance
 * from name/value pairs without starting a runner. Each scope letter is paired with different
 * settings. The e-seal cases carry the same credentials and differ only in the token expiration
 * date.
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.ioc.DigitalSignatureModule;

public class DigitalSignatureConfigurationsTest {

    static {
        // Loaded once per class, before any test builds a configuration.
        DIFIoCRegistry.getRegistry().loadModule(new DigitalSignatureModule());
    }

    /**
     * Takes alternating names and values. An odd count throws ArrayIndexOutOfBoundsException at
     * the last name, and a repeated name keeps its later value.
     */
    private static DigitalSignatureConfigurations configurations(String... namesAndValues) {
        Map<String, String> values = new HashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        DigitalSignatureConfigurations result = new DigitalSignatureConfigurations("test", "Test", "test");
        result.setValues(values);
        return result;
    }

    private static String day(long offsetInDays) {
        // Shifts now by whole days and formats the result as dd-MM-yyyy; for example, day(-1)
        // gives yesterday's date.
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() + offsetInDays * 86400000L));
    }

    @Test
    public void aPersonalScopeNeedsPersonalTypesAndAnInstitutionalOneAReadyType() {
        assertFalse(configurations("digitalSignatureScope", "N").getReadyToUse());
        assertFalse(configurations("digitalSignatureScope", "C").getReadyToUse());
        assertTrue(configurations("digitalSignatureScope", "C", "digitalSignaturePersonalType", "[\"CMD\"]").getReadyToUse());
        assertFalse(configurations("digitalSignatureScope", "D", "digitalSignaturePersonalType", "[\"CMD\"]", "digitalSignatureType", "NONE").getReadyToUse());
        assertFalse(configurations("digitalSignatureScope", "I", "digitalSignatureType", "CertificateFile", "certificateFilePath", "/no/such/file").getReadyToUse());
    }

    @Test
    public void anESealIsReadyUntilItsTokenExpires() {
        // A token that expires today still counts as ready, while one that expired yesterday does
        // not.
        assertTrue(eSeal(day(0)).getReadyToUse());
        assertFalse(eSeal(day(-1)).getReadyToUse());
    }

    private static DigitalSignatureConfigurations eSeal(String tokenExpiration) {
        return configurations("digitalSignatureScope", "I", "digitalSignatureType", "DigitalSignESeal", "digitalSignESealClientId", "client",
                "digitalSignESealClientSecret", "secret", "digitalSignESealAccessToken", "token", "digitalSignESealAccessTokenExpiration", tokenExpiration);
    }
}
