/*
 * Stand-in for the framework's DIFEncryptator: turns a value into the opaque text that links and
 * forms carry, and back (AES with a key derived from the setting "DIFEncryptator.key", URL-safe
 * Base64).
 */
package pt.bratevex.dif.utils.encryption;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;
import pt.bratevex.utils.crypto.exeption.CryptoException;

public class DIFEncryptator {

    private static final DIFEncryptator encryptator = new DIFEncryptator();

    public static DIFEncryptator getEncryptator() {
        return encryptator;
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        String secret = ConfigurationsPropertiesImpl.getSetting("DIFEncryptator.key");
        byte[] key = MessageDigest.getInstance("SHA-256").digest(String.valueOf(secret).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
        return cipher;
    }

    public static String encode(String value) throws CryptoException {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Cannot encode the value", e);
        }
    }

    /** The value in the text; with throwOnError false, null for a text that is not one. */
    public static String decodeToString(String text, boolean throwOnError) throws UnsupportedEncodingException, CryptoException {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            if (throwOnError) {
                throw new CryptoException("Not an encoded value: " + text, e);
            }
            return null;
        }
    }

    public String decrypt(String text) throws CryptoException {
        try {
            return decodeToString(text, true);
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }
}
